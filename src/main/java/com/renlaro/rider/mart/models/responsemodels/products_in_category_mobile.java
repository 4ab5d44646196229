/*
 * Product list reply: success flag and "products" read as EProducts; the list is null when the key
 * is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.List;

@Keep
public class products_in_category_mobile {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("products")
    private List<EProducts> products;

    public boolean isSuccess() {
        return success;
    }

    public List<EProducts> getProducts() {
        return products;
    }
}
