/*
 * Wraps a cart reply: a success flag, a numeric message code, and the cart itself left as a raw
 * JsonObject for the caller to pick apart.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class EGetCartResponse {
    @Expose
    @SerializedName("message")
    private int message;
    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * Reached through getCartDetail and setCartDetail despite its snake_case name; null when the
     * reply carries no cart_detail key.
     */
    @Expose
    @SerializedName("cart_detail")
    private JsonObject cart_detail;

    public int getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public JsonObject getCartDetail() {
        return cart_detail;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCartDetail(JsonObject cart) {
        this.cart_detail = cart;
    }
}
