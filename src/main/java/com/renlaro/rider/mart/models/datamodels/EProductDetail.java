/*
 * Holds six product fields that Gson fills from the JSON keys named in @SerializedName, and that
 * Android can pass between components as a Parcelable. writeToParcel and the Parcel constructor
 * move the fields in one shared order, and CREATOR is the hook the platform uses to rebuild an
 * instance from a parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class EProductDetail implements Parcelable {
    @SerializedName("unique_id")
    @Expose
    private int uniqueId;
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    /**
     * The JSON key is total_price, so itemPrice holds that value as sent; nothing here multiplies
     * it by quantity.
     */
    @SerializedName("total_price")
    @Expose
    private double itemPrice;
    @SerializedName("quantity")

    @Expose
    private double quantity;
    @SerializedName("featured_image")

    @Expose
    private String featuredImage;

    public static final Creator<EProductDetail> CREATOR = new Creator<EProductDetail>() {
        @Override
        public EProductDetail createFromParcel(Parcel in) {
            return new EProductDetail(in);
        }

        @Override
        public EProductDetail[] newArray(int size) {
            return new EProductDetail[size];
        }
    };

    /**
     * Used by Gson and by callers building an instance by hand; fields absent from the JSON stay
     * null or zero.
     */
    public EProductDetail() {
    }

    public static Creator<EProductDetail> getCREATOR() {
        return CREATOR;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly: int, string, string, double, double,
        // string. Swapping two reads of the same type would not throw; it would silently swap the
        // values, for example productId and productName.
        dest.writeInt(uniqueId);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeDouble(itemPrice);
        dest.writeDouble(quantity);
        dest.writeString(featuredImage);
    }


    protected EProductDetail(Parcel in) {
        uniqueId = in.readInt();
        productId = in.readString();
        productName = in.readString();
        itemPrice = in.readDouble();
        quantity = in.readDouble();
        featuredImage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
