/*
 * Result of a cart change: success flag, numeric error code, the cart id and a server message,
 * each null or default when its key is absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AddCartResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Kept as the string the server sends.
     */
    @Expose
    @SerializedName("cart_id")
    private String cartId;
    @Expose
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCartId() {
        return cartId;
    }

    public String getMessage() {
        return message;
    }
}
