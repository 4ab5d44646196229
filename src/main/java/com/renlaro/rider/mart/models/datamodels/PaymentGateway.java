/*
 * Reads a gateway record from JSON, its id and two payment-mode flags, each returned by a
 * read-only getter.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PaymentGateway {
    @Expose
    @SerializedName("_id")
    private String _id;
    /**
     * A missing key leaves the flag false, the Java default.
     */
    @Expose
    @SerializedName("is_payment_mode_brafo")
    private boolean isPaymentModeBrafo;
    @Expose
    @SerializedName("is_payment_mode_cash")
    private boolean isPaymentModeCash;

    public String getId() {
        return _id;
    }

    public boolean isPaymentModeBrafo() {
        return isPaymentModeBrafo;
    }

    public boolean isPaymentModeCash() {
        return isPaymentModeCash;
    }
}
