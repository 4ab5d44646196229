/*
 * Gson target holding a success flag and the nested Cart object, which is null when the "cart" key
 * is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Cart;

@Keep
public class NewCartResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("cart")
    private Cart cart;

    public boolean isSuccess() {
        return success;
    }

    public Cart getCart() {
        return cart;
    }
}
