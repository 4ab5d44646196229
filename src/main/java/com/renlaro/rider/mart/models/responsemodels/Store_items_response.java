/*
 * Reply for one store's items: success, a "time" string and the store read as Store_Items.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Store_Items;

@Keep
public class Store_items_response {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("time")
    private String time;
    @Expose
    @SerializedName("store")
    private Store_Items store;

    /**
     * Named getSuccess rather than isSuccess, unlike most response classes here.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getTime() {
        return time;
    }

    public Store_Items getStore() {
        return store;
    }
}
