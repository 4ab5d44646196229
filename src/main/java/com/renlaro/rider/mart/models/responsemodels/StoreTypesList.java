/*
 * A "stores" array read as a list of Store; used as the element type inside StoreTypesResponse.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.List;

@Keep
public class StoreTypesList {
    @Expose
    @SerializedName("stores")
    private List<Store> stores;

    public List<Store> getStores() {
        return stores;
    }
}
