/*
 * Holds a user id that Gson maps from the "_id" key and that can be passed between Android
 * components as a Parcelable.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class User implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;

    /**
     * Public no-argument constructor; the id stays null until deserialization sets it.
     */
    public User() {
    }

    protected User(Parcel in) {
        _id = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the id string, matching the single read in the parcel
        // constructor.
        dest.writeString(_id);
    }

    public String getId() {
        return _id;
    }
}
