/*
 * Decodes a reply whose favourite_stores array becomes a list of Store objects, alongside the
 * error code, numeric message code, success flag and server time.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Store;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class FavouriteStoreResponse {

    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("message")
    private int message;
    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * Kept as the raw string sent by the server; no parsing into a time type happens here.
     */
    @Expose
    @SerializedName("server_time")
    private String serverTime;
    /**
     * The JSON key favourite_stores maps to a field named storeDetail, so the getter and setter
     * use the storeDetail name; null when the key is missing.
     */
    @Expose
    @SerializedName("favourite_stores")
    private List<Store> storeDetail;

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<Store> getStoreDetail() {
        return storeDetail;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setStoreDetail(List<Store> storeDetail) {
        this.storeDetail = storeDetail;
    }
}
