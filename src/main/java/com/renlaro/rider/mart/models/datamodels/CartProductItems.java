/*
 * A cart line's item price, quantity, specification total and specification list, filled by Gson
 * from the named JSON fields and passed between screens as a Parcelable. Gson builds it without a
 * public constructor; the Parcel constructor and writeToParcel must handle the fields in the same
 * order.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CartProductItems implements Parcelable {
    @Expose
    @SerializedName("item_price")
    private double itemPrice;
    @Expose
    @SerializedName("quantity")
    private int quantity;
    @Expose
    @SerializedName("total_specification_price")
    private double totalSpecificationPrice;
    @Expose
    @SerializedName("specifications")
    private List<Specifications> specifications;

    /**
     * Reads double, int, double, then the list, the order writeToParcel writes them; changing one
     * side alone misreads every later field.
     */
    protected CartProductItems(Parcel in) {
        itemPrice = in.readDouble();
        quantity = in.readInt();
        totalSpecificationPrice = in.readDouble();
        // Each entry is built through Specifications.CREATOR; a null list written by
        // writeTypedList comes back as null.
        specifications = in.createTypedArrayList(Specifications.CREATOR);
    }

    public static final Creator<CartProductItems> CREATOR = new Creator<CartProductItems>() {
        @Override
        public CartProductItems createFromParcel(Parcel in) {
            return new CartProductItems(in);
        }

        @Override
        public CartProductItems[] newArray(int size) {
            return new CartProductItems[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(itemPrice);
        dest.writeInt(quantity);
        dest.writeDouble(totalSpecificationPrice);
        dest.writeTypedList(specifications);
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }
}
