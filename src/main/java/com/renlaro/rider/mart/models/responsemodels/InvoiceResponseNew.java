/*
 * Invoice reply read by Gson: success, error code, currency, a nested OrderPayment object and a
 * payment string.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;

@Keep
public class InvoiceResponseNew {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * Mapped as a whole JSON object into OrderPayment; null when the key is absent, so callers
     * check before use.
     */
    @Expose
    @SerializedName("order_payment")
    private OrderPayment orderPayment;
    /**
     * Held as an unparsed string, separate from the structured orderPayment object.
     */
    @Expose
    @SerializedName("payment")
    private String payment;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCurrency() {
        return currency;
    }

    public OrderPayment getOrderPayment() {
        return orderPayment;
    }

    public String getPayment() {
        return payment;
    }
}
