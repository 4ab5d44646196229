/*
 * One status entry, a numeric status code and a date string from JSON, which can also be sent
 * through a Parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Status implements Parcelable {
    /**
     * Codes are taken as sent; this class gives them no meaning.
     */
    @Expose
    @SerializedName("status")
    private int status;
    @Expose
    @SerializedName("date")
    private String date;

    /**
     * The empty constructor lets code build an instance directly; its fields then hold 0 and null.
     */
    public Status() {
    }

    protected Status(Parcel in) {
        // Int first, then string, matching writeToParcel.
        status = in.readInt();
        date = in.readString();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(date);
    }

    public int getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
