/*
 * Wraps a reply listing ad images as typed Eadvertises_detail objects, with a success flag and a
 * numeric message code.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EAdsResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private int message;
    /**
     * Null, not an empty list, when the reply has no images key, so callers should check before
     * iterating.
     */
    @SerializedName("images")
    private List<Eadvertises_detail> images;

    public boolean isSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public List<Eadvertises_detail> getImages() {
        return images;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setImages(List<Eadvertises_detail> images) {
        this.images = images;
    }
}
