/*
 * One choice inside a specification group, parsed from JSON with id, name, price, quantity and a
 * default-selected flag, and sent through a Parcel. Price and the default flag can be changed
 * after parsing, and those changes travel with the parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SpecificationSubItem implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("price")
    private double price;
    /**
     * The field qty is filled from the quantity key.
     */
    @Expose
    @SerializedName("quantity")
    private int qty;
    @Expose
    @SerializedName("is_default_selected")
    private boolean isDefaultSelected;

    protected SpecificationSubItem(Parcel in) {
        // Read order must equal write order: _id, name, price, qty, then the flag byte.
        _id = in.readString();
        name = in.readString();
        price = in.readDouble();
        qty = in.readInt();
        // The flag travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isDefaultSelected = in.readByte() != 0;
    }

    public static final Creator<SpecificationSubItem> CREATOR = new Creator<SpecificationSubItem>() {
        @Override
        public SpecificationSubItem createFromParcel(Parcel in) {
            return new SpecificationSubItem(in);
        }

        @Override
        public SpecificationSubItem[] newArray(int size) {
            return new SpecificationSubItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeInt(qty);
        dest.writeByte((byte) (isDefaultSelected ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public boolean isIsDefaultSelected() {
        return isDefaultSelected;
    }

    /**
     * Overwrites the parsed price; the new value is what writeToParcel sends.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setIsDefaultSelected(boolean isDefaultSelected) {
        this.isDefaultSelected = isDefaultSelected;
    }
}
