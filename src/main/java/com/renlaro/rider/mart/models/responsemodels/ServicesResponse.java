/*
 * Gson target for a success flag and a list of ServiceItem, null when the "services" key is
 * absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ServicesResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("services")
    private List<ServiceItem> services;

    public boolean isSuccess() {
        return success;
    }

    public List<ServiceItem> getServices() {
        return services;
    }
}
