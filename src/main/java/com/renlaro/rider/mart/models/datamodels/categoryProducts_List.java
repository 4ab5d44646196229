/*
 * Gson target that maps the "category_products" array to a list of EProducts; the list stays null
 * when the key is missing.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class categoryProducts_List {
    @Expose
    @SerializedName("category_products")
    private List<EProducts> categoryProducts;

    public List<EProducts> getCategoryProducts() {
        return categoryProducts;
    }
}
