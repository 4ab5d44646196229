/*
 * Reply with a success flag, exposed as getSuccess, and an "items" list of Item that is null when
 * absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.List;

@Keep
public class similarProductsResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("items")
    private List<Item> items;

    public boolean getSuccess() {
        return success;
    }

    public List<Item> getItems() {
        return items;
    }
}
