/*
 * A Parcelable with no fields: the parcel constructor reads nothing and writeToParcel writes
 * nothing, so an instance carries no data.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CartUserDetail implements Parcelable {

    /**
     * If fields are added, each must be read here in the same order writeToParcel writes it.
     */
    protected CartUserDetail(Parcel in) {
    }

    public static final Creator<CartUserDetail> CREATOR = new Creator<CartUserDetail>() {
        @Override
        public CartUserDetail createFromParcel(Parcel in) {
            return new CartUserDetail(in);
        }

        @Override
        public CartUserDetail[] newArray(int size) {
            return new CartUserDetail[size];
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
