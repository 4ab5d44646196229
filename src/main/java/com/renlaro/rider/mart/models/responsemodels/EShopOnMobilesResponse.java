/*
 * Holds a reply of just a success flag and a products list decoded as EShopOnMobiles; it carries
 * no message or error code field.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EShopOnMobiles;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EShopOnMobilesResponse {
    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * Null if the key is missing; an empty JSON array yields an empty list.
     */
    @Expose
    @SerializedName("products")
    private List<EShopOnMobiles> products;

    public boolean isSuccess() {
        return success;
    }

    public List<EShopOnMobiles> getProducts() {
        return products;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setProducts(List<EShopOnMobiles> products) {
        this.products = products;
    }

}
