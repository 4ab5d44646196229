/*
 * Shared reply for several order actions: success, error code, message, an optional Order and a
 * paid flag.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;

@Keep
public class IsSuccessResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Null whenever the JSON omits "order", so callers must check before use.
     */
    @Expose
    @SerializedName("order")
    private Order order;
    /**
     * Defaults to false when the key is missing, the same value as an explicit unpaid.
     */
    @Expose
    @SerializedName("is_payment_paid")
    private boolean isPaymentPaid;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Order getOrder() {
        return order;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }
}
