/*
 * Parses one vehicle service entry: vehicle id and name, a max_distance number and an
 * is_max_distance flag, each with a getter only.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Service {
    @Expose
    @SerializedName("vehicle_id")
    private String vehicle_id;
    @Expose
    @SerializedName("vehicle_name")
    private String vehicle_name;
    /**
     * A whole number; no unit is stated here, and a missing key gives 0.
     */
    @Expose
    @SerializedName("max_distance")
    private int max_distance;
    @Expose
    @SerializedName("is_max_distance")
    private boolean is_max_distance;

    public String getVehicle_id() {
        return vehicle_id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public int getmax_distance() {
        return max_distance;
    }

    public boolean isis_max_distance() {
        return is_max_distance;
    }
}
