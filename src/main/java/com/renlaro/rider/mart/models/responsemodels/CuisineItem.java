/*
 * One cuisine as an id and a title, both strings read by Gson from "_id" and "title" and null if
 * absent.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CuisineItem {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("title")
    private String title;

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return title;
    }
}
