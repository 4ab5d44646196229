/*
 * A field-less Parcelable: its parcel constructor reads nothing and writeToParcel writes nothing,
 * so each round trip yields an empty instance.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Countries implements Parcelable {

    /**
     * Must mirror writeToParcel if fields are added.
     */
    protected Countries(Parcel in) {
    }

    public static final Creator<Countries> CREATOR = new Creator<Countries>() {
        @Override
        public Countries createFromParcel(Parcel in) {
            return new Countries(in);
        }

        @Override
        public Countries[] newArray(int size) {
            return new Countries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
