/*
 * Filled by Gson from the name and value keys and carried through a Parcel, where both strings are
 * written and read in the same order.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of an item's specification sheet: a name and its value.
 */
@Keep
public class ItemAttributes implements Parcelable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("value")
    private String value;

    protected ItemAttributes(Parcel in) {
        // Order must match writeToParcel: name first, then value; a mismatch would swap the two on
        // the receiving side.
        name = in.readString();
        value = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances, and arrays of them, when this type is read from a
     * Parcel.
     */
    public static final Creator<ItemAttributes> CREATOR = new Creator<ItemAttributes>() {
        @Override
        public ItemAttributes createFromParcel(Parcel in) {
            return new ItemAttributes(in);
        }

        @Override
        public ItemAttributes[] newArray(int size) {
            return new ItemAttributes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
