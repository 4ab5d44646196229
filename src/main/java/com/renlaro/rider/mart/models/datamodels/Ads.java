/*
 * Holds the image_url Gson reads from a reply; @Keep stops shrinking from renaming it.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Ads {
    @SerializedName("image_url")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
