/*
 * Has the same success, message and images shape as the typed ad responses, except that images
 * stays a raw Gson JsonArray that the caller walks itself.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

@Keep
public class EAdsResponseFragment {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private int message;
    /**
     * Kept untyped, so each element must be read and converted by hand; null if the key is absent.
     */
    @SerializedName("images")
    private JsonArray images;

    public boolean isSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public JsonArray getImages() {
        return images;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setImages(JsonArray images) {
        this.images = images;
    }
}
