/*
 * An offer filter category as an id and a name, read by Gson from "_id" and "name".
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class categoriesOffers {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
