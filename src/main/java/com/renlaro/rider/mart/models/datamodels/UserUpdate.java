/*
 * Holds a cart token, a user id and a destination that Gson maps to and from the JSON keys
 * cart_unique_token, user_id and destination, and that Android can pass between components as a
 * Parcelable. The parcel carries only the token and the user id, written and read in that order,
 * so destination is null on an object rebuilt from a parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserUpdate implements Parcelable {
    @Expose
    @SerializedName("cart_unique_token")
    private String cart_unique_token;
    @Expose
    @SerializedName("user_id")
    private String user_id;
    @Expose
    @SerializedName("destination")
    private Destination destination;

    public UserUpdate() {}

    /**
     * Reads the strings in the same order writeToParcel writes them; swapping either side would
     * put the user id into the token field.
     */
    protected UserUpdate(Parcel in) {
        cart_unique_token = in.readString();
        user_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cart_unique_token);
        dest.writeString(user_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCart_unique_token() {
        return cart_unique_token;
    }

    public Destination getDestination() {
        return destination;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCart_unique_token(String cart_unique_token) {
        this.cart_unique_token = cart_unique_token;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public static final Creator<UserUpdate> CREATOR = new Creator<UserUpdate>() {
        @Override
        public UserUpdate createFromParcel(Parcel in) {
            return new UserUpdate(in);
        }

        @Override
        public UserUpdate[] newArray(int size) {
            return new UserUpdate[size];
        }
    };
}
