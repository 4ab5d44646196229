package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import g9.a_2;
import g9.c_2;

/**
 * Both fields stay null until they are set, so check them before reading the address or location.
 */
@Keep
public class Destination {
    @a_2
    @c_2("address")
    private String address;
    @a_2
    @c_2("location")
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
