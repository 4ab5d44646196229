/*
 * Wraps a product listing reply: a success flag, a numeric message code and the products decoded
 * into EProducts objects.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EProductsResponse {

    @Expose
    @SerializedName("message")
    private int message;
    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * Null when the products key is absent.
     */
    @Expose
    @SerializedName("products")
    private List<EProducts> products;

    public int getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<EProducts> getProducts() {
        return products;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setProducts(List<EProducts> products) {
        this.products = products;
    }
}
