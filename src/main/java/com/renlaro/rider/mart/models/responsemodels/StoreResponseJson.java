/*
 * Store list reply kept partly as raw Gson trees: the stores array and the service list object are
 * not mapped to model classes.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class StoreResponseJson {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Callers must walk or convert this JsonArray themselves; it is null when "e_stores" is
     * missing.
     */
    @Expose
    @SerializedName("e_stores")
    private JsonArray e_stores;
    @Expose
    @SerializedName("e_service_list")
    private JsonObject e_service_list;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JsonArray getE_stores() {
        return e_stores;
    }

    public JsonObject getE_service_list() {
        return e_service_list;
    }
}
