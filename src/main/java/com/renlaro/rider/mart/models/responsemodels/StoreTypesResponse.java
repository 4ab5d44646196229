/*
 * Reply with a success flag, a server time string and "stores" as a list of StoreTypesList, each
 * of which holds its own list of Store.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class StoreTypesResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    @Expose
    @SerializedName("stores")
    private List<StoreTypesList> stores;

    public boolean isSuccess() {
        return success;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<StoreTypesList> getStores() {
        return stores;
    }
}
