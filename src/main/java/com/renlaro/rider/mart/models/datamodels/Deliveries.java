/*
 * Holds one delivery entry, an id and a name parsed from _id and delivery_name, and moves it
 * through a Parcel as two strings.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Deliveries implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("delivery_name")
    private String deliveryName;

    protected Deliveries(Parcel in) {
        // Reads _id then deliveryName, the order writeToParcel writes them; swapping either side
        // would put the name into the id.
        _id = in.readString();
        deliveryName = in.readString();
    }

    public static final Creator<Deliveries> CREATOR = new Creator<Deliveries>() {
        @Override
        public Deliveries createFromParcel(Parcel in) {
            return new Deliveries(in);
        }

        @Override
        public Deliveries[] newArray(int size) {
            return new Deliveries[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(deliveryName);
    }

    /**
     * Returns the value of the _id key; the getter name drops the underscore.
     */
    public String getId() {
        return _id;
    }

    public String getDeliveryName() {
        return deliveryName;
    }
}
