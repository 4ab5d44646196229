/*
 * Describes the order detail that ECart nests: quantity, product id and name, price, featured
 * image and an integer unique id. Gson maps these from JSON, and the parceling methods let the
 * detail travel inside an ECart. The Parcel constructor reads back exactly what writeToParcel
 * writes, in the same order.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class EItemsDetail implements Parcelable {
    /**
     * Held as a double, so a fractional quantity such as 1.5 survives both JSON parsing and
     * parceling.
     */
    @Expose
    @SerializedName("quantity")
    private double quantity;

    @Expose
    @SerializedName("product_id")
    private String productId;

    /**
     * The JSON key total_price fills the field itemPrice, so getItemPrice returns the total_price
     * value as received, with no per-unit price derived here.
     */
    @Expose
    @SerializedName("total_price")
    private double itemPrice;

    @Expose
    @SerializedName("featured_image")
    private String featuredImage;

    @Expose
    @SerializedName("product_name")
    private String productName;



    @Expose
    @SerializedName("unique_id")
    private int uniqueId;

    public static final Creator<EItemsDetail> CREATOR = new Creator<EItemsDetail>() {
        @Override
        public EItemsDetail createFromParcel(Parcel in) {
            return new EItemsDetail(in);
        }

        @Override
        public EItemsDetail[] newArray(int size) {
            return new EItemsDetail[size];
        }
    };

    public static Creator<EItemsDetail> getCREATOR() {
        return CREATOR;
    }

    /**
     * Public no-argument constructor for building the detail by hand or letting Gson create it.
     */
    public EItemsDetail() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getQuantity() {
        return quantity;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Writes uniqueId first, then the two strings, the two doubles and the image string. ECart's
     * writeParcelable call invokes this after writing the class name.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.uniqueId);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeDouble(this.itemPrice);
        dest.writeDouble(this.quantity);
        dest.writeString(this.featuredImage);



    }

    /**
     * Must read in the same int, string, string, double, double, string order. Reading quantity
     * before itemPrice would silently swap the two values.
     */
    protected EItemsDetail(Parcel in) {
        this.uniqueId = in.readInt();
        this.productId = in.readString();
        this.productName = in.readString();
        this.itemPrice = in.readDouble();
        this.quantity = in.readDouble();
        this.featuredImage = in.readString();



    }
}
