/*
 * Holds one tip payment option parsed by Gson, along with a public isSelected flag that only the
 * client sets. The accessors return the parsed values unchanged.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class TipPayemnts {
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("tip_payment_status")
    private boolean tipPaymentStatus;

    @Expose
    @SerializedName("tip_payment_type")
    private String tipPaymentType;

    @Expose
    @SerializedName("tip_payment_value")
    private double tipPaymentValue;

    @Expose
    @SerializedName("unique_id")
    private int uniqueId;

    /**
     * Public, with no annotations, and false by default. An Expose-only Gson never fills it, so
     * the value comes only from client code.
     */
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named without an "is" or "get" prefix, so code or tools that look for bean-style boolean
     * getters will not find it.
     */
    public boolean tipPaymentStatus() {
        return tipPaymentStatus;
    }

    public void settipPaymentStatus(boolean tipPaymentStatus) {
        this.tipPaymentStatus = tipPaymentStatus;
    }

    public String getTipPaymentType() {
        return tipPaymentType;
    }

    public void setTipPaymentType(String tipPaymentType) {
        this.tipPaymentType = tipPaymentType;
    }

    /**
     * Boxes the primitive double, so it never returns null. The result is 0.0 when the key was
     * absent.
     */
    public Double getTipPaymentValue() {
        return tipPaymentValue;
    }

    public void setTipPaymentValue(double tipPaymentValue) {
        this.tipPaymentValue = tipPaymentValue;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }
}
