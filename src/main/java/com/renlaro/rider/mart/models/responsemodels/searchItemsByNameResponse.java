/*
 * Search reply pairing a success flag with "found_items" read as a list of Item, null when the key
 * is absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.List;

@Keep
public class searchItemsByNameResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("found_items")
    private List<Item> foundItems;

    public boolean isSuccess() {
        return success;
    }

    public List<Item> getFoundItems() {
        return foundItems;
    }
}
