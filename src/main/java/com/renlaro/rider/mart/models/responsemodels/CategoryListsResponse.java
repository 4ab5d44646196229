/*
 * Gson target pairing a success flag with the "categories" list of Category; the list is null when
 * the key is missing, not empty.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Category;

import java.util.List;

@Keep
public class CategoryListsResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("categories")
    private List<Category> categories;

    public boolean isSuccess() {
        return success;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
