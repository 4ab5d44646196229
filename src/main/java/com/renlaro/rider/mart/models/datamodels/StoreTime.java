/*
 * Stores one schedule entry that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. The parcel constructor and writeToParcel handle the five fields in one fixed
 * order, so adding, removing or reordering a field means changing both together.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One day of a store's opening hours: day 0 is Sunday, times are "HH:mm" in the store's time zone.
 */
@Keep
public class StoreTime implements Parcelable {
    @Expose
    @SerializedName("day")
    private int day;
    @Expose
    @SerializedName("is_store_open")
    private boolean isStoreOpen;
    @Expose
    @SerializedName("is_store_open_full_time")
    private boolean isStoreOpenFullTime;
    /**
     * Kept as the raw string from the server with no parsing or validation here; it is null when
     * the key is absent.
     */
    @Expose
    @SerializedName("store_open_time")
    private String storeOpenTime;
    @Expose
    @SerializedName("store_close_time")
    private String storeCloseTime;

    /**
     * Reached only through CREATOR; reads in the same order writeToParcel wrote, since a Parcel
     * carries no field names.
     */
    protected StoreTime(Parcel in) {
        day = in.readInt();
        isStoreOpen = in.readByte() != 0;
        isStoreOpenFullTime = in.readByte() != 0;
        storeOpenTime = in.readString();
        storeCloseTime = in.readString();
    }

    public static final Creator<StoreTime> CREATOR = new Creator<StoreTime>() {
        @Override
        public StoreTime createFromParcel(Parcel in) {
            return new StoreTime(in);
        }

        @Override
        public StoreTime[] newArray(int size) {
            return new StoreTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        // Booleans go into the parcel as one byte, 1 for true and 0 for false, matching the != 0
        // test on read.
        dest.writeByte((byte) (isStoreOpen ? 1 : 0));
        dest.writeByte((byte) (isStoreOpenFullTime ? 1 : 0));
        dest.writeString(storeOpenTime);
        dest.writeString(storeCloseTime);
    }

    public int getDay() {
        return day;
    }

    public boolean isStoreOpen() {
        return isStoreOpen;
    }

    public boolean isStoreOpenFullTime() {
        return isStoreOpenFullTime;
    }

    public String getStoreOpenTime() {
        return storeOpenTime;
    }

    public String getStoreCloseTime() {
        return storeCloseTime;
    }
}
