/*
 * Payment reply read by Gson with a success flag, a paid flag and a message; the two flags are
 * independent, so a successful call can still report unpaid.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class IsSuccessWaafiResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("is_payment_paid")
    private boolean isPaymentPaid;
    @Expose
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public String getMessage() {
        return message;
    }
}
