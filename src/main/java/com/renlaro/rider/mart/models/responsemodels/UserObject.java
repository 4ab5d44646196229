/*
 * Wraps a success flag and a nested User, which is null when the "user" key is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.User;

@Keep
public class UserObject {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("user")
    private User user;

    public boolean isSuccess() {
        return success;
    }

    public User getUser() {
        return user;
    }
}
