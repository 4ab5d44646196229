/*
 * Wraps a response that carries a success flag, an integer message and a list of BestOfBrandItems
 * under the key "images".
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BestOfBrandsList {

    /**
     * Package-private, unlike the other fields, so code in the same package can reach it without
     * the getter.
     */
    @Expose
    @SerializedName("images")
    List<BestOfBrandItems> images;

    @Expose
    @SerializedName("message")
    private int message;

    /**
     * Boxed, so it reads as null rather than false when the JSON has no "success" key.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;


    public List<BestOfBrandItems> getImages() {
        return images;
    }

    public int getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setImages(List<BestOfBrandItems> images) {
        this.images = images;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
