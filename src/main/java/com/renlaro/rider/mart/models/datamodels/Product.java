/*
 * Holds only a product name, read from the name key, with a single getter.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Product {
    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
