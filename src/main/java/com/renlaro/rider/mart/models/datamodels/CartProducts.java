/*
 * Wraps the list of cart product entries sent under the items key, and carries that list through
 * an Android Parcel as a typed list.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CartProducts implements Parcelable {
    @Expose
    @SerializedName("items")
    private List<CartProductItems> items;

    protected CartProducts(Parcel in) {
        // Uses CartProductItems.CREATOR, so it must mirror writeTypedList in writeToParcel; a list
        // written as null comes back as null.
        items = in.createTypedArrayList(CartProductItems.CREATOR);
    }

    public static final Creator<CartProducts> CREATOR = new Creator<CartProducts>() {
        @Override
        public CartProducts createFromParcel(Parcel in) {
            return new CartProducts(in);
        }

        @Override
        public CartProducts[] newArray(int size) {
            return new CartProducts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    public List<CartProductItems> getItems() {
        return items;
    }
}
