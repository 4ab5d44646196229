/*
 * Reply returned by both setFavouriteStore and removeAsFavouriteStore, with a success flag and the
 * "favourite_stores" array read as plain strings.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SetFavouriteResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("favourite_stores")
    private List<String> favouriteStores;

    public boolean isSuccess() {
        return success;
    }

    public List<String> getFavouriteStores() {
        return favouriteStores;
    }
}
