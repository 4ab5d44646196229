/*
 * Holds one surge period parsed by Gson, with start hour, end hour and multiplier. The hours stay
 * as raw strings, so any time parsing or comparison happens in the caller.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SurgeHours {
    @Expose
    @SerializedName("surge_start_hour")
    private String surgeStartHour;
    /**
     * A missing key leaves this at 0.0. Code that multiplies by it would then give 0 rather than
     * leave the value unchanged, so check the value first.
     */
    @Expose
    @SerializedName("surge_multiplier")
    private double surgeMultiplier;
    @Expose
    @SerializedName("surge_end_hour")
    private String surgeEndHour;


    public String getSurgeStartHour() {
        return surgeStartHour;
    }

    public void setSurgeStartHour(String surgeStartHour) {
        this.surgeStartHour = surgeStartHour;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public String getSurgeEndHour() {
        return surgeEndHour;
    }

    public void setSurgeEndHour(String surgeEndHour) {
        this.surgeEndHour = surgeEndHour;
    }


}
