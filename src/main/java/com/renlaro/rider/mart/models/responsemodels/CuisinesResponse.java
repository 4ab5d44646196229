/*
 * Gson target for a success flag plus a list of CuisineItem; a missing "cuisines" key leaves the
 * list null.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CuisinesResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("cuisines")
    private List<CuisineItem> cuisines;

    public boolean isSuccess() {
        return success;
    }

    public List<CuisineItem> getCuisines() {
        return cuisines;
    }
}
