/*
 * Pairs a free-text address with a BrafoLocation. Both are mapped from JSON keys of the same name
 * and marked Expose, so Gson includes them even when it is set to skip unannotated fields.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Destination {
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("location")
    private BrafoLocation location;

    public String getAddress() {
        return address;
    }

    public BrafoLocation getLocation() {
        return location;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(BrafoLocation location) {
        this.location = location;
    }
}
