/*
 * Store list reply: success, error code, a server time string and a list of Store, each left at
 * its default when its key is absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.List;

@Keep
public class StoreResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Kept as the unparsed string from the server; no time parsing happens in this class.
     */
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    @Expose
    @SerializedName("stores")
    private List<Store> stores;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<Store> getStores() {
        return stores;
    }
}
