/*
 * Holds a point that Gson can fill from either key pair, "lat"/"lng" or "latitude"/"longitude",
 * and prints itself back as JSON.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class BrafoLocation {
    /**
     * Each of the four keys fills only its own field; the pair the JSON lacks stays 0.0, so
     * callers have to read the pair that the source actually sends.
     */
    @Expose
    @SerializedName(value = "lat")
    private double lat;

    @Expose
    @SerializedName(value = "latitude")
    private double latitude;

    @Expose
    @SerializedName(value = "lng")
    private double lng;

    @Expose
    @SerializedName(value = "longitude")
    private double longitude;

    public double getLat() {
        return lat;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLng() {
        return lng;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The location as its JSON text (what a request that puts this object into org.json sends). */
    @Override
    public String toString() {
        // Default Gson writes all four keys, unset ones as 0.0: with only lat 1.5 and lng 2.5 set,
        // the text holds "lat":1.5, "latitude":0.0, "lng":2.5 and "longitude":0.0.
        return new Gson().toJson(this);
    }

}
