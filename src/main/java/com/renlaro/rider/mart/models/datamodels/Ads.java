package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Ads {
    @SerializedName("_id")
    private String id;
    @SerializedName("image_url")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
