/*
 * Carries a city's currency from the city_currency key and passes it through a Parcel as a single
 * string.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class City implements Parcelable {
    @Expose
    @SerializedName("city_currency")
    private String city_currency;

    protected City(Parcel in) {
        // The one readString here matches the one writeString in writeToParcel; a null currency
        // comes back as null.
        city_currency = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city_currency);
    }

    public String getCity_currency() {
        return city_currency;
    }
}
