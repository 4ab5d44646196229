/*
 * A request body built by the app: a server token, a user id and a list of store ids, set once
 * through the constructor and read only by serialization.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class RemoveFavourite {
    @Expose
    @SerializedName("server_token")
    private String serverToken;
    @Expose
    @SerializedName("user_id")
    private String userId;
    /**
     * Sent under store_id although it holds a list, so the JSON value is an array.
     */
    @Expose
    @SerializedName("store_id")
    private ArrayList<String> storeIds;

    public RemoveFavourite(String serverToken, String userId, ArrayList<String> storeIds) {
        this.serverToken = serverToken;
        this.userId = userId;
        this.storeIds = storeIds;
    }
}
