/*
 * Wraps the ad-image reply whose images decode into Eadvertises_detail_page2 elements instead of
 * the plain ad type, alongside a success flag and numeric message code.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail_page2;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EAdsResponsePage2 {

    @SerializedName("success")
    private boolean success;
    /**
     * A missing message key leaves this at 0, and a missing success key leaves success false,
     * since both are primitives.
     */
    @SerializedName("message")
    private int message;
    @SerializedName("images")
    private List<Eadvertises_detail_page2> images;

    public boolean isSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public List<Eadvertises_detail_page2> getImages() {
        return images;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setImages(List<Eadvertises_detail_page2> images) {
        this.images = images;
    }
}
