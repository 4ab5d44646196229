/*
 * Variant of Store_items_response that reads "store" into Store instead of Store_Items and has no
 * time field.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Store;

@Keep
public class Store_items_response2 {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("store")
    private Store store;

    public boolean getSuccess() {
        return success;
    }

    public Store getStore() {
        return store;
    }
}
