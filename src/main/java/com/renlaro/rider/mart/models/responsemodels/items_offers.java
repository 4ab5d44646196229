/*
 * Holds the "categories" array as a list of categoriesOffers; null when the key is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class items_offers {
    @Expose
    @SerializedName("categories")
    private List<categoriesOffers> categories;

    public List<categoriesOffers> getCategories() {
        return categories;
    }
}
