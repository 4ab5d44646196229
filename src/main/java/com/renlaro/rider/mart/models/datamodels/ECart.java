/*
 * Models a cart that Gson fills from JSON and that is passed between Android components as a
 * Parcelable. It holds ids and tokens, one nested EItemsDetail, an item count and a total price.
 * writeToParcel and the Parcel constructor carry the same eight fields, and the nested detail is
 * handed off to EItemsDetail's own parceling. Both methods must list the fields in exactly the
 * same order, which is not the declaration order.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ECart implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;

    @Expose
    @SerializedName("cart_unique_token")
    private String cartUniqueToken;

    @Expose
    @SerializedName("order_details")
    private EItemsDetail orderDetails;


    @Expose
    @SerializedName("server_token")
    private String serverToken;

    @Expose
    @SerializedName("store_id")
    private String storeId;

    @Expose
    @SerializedName("total_cart_price")
    private double totalCartPrice;

    @Expose
    @SerializedName("total_item_count")
    private int totalItemCount;


    @Expose
    @SerializedName("user_id")
    private String userId;

    /**
     * Android looks up this static CREATOR when unparceling, and createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<ECart> CREATOR = new Creator<ECart>() {
        @Override
        public ECart createFromParcel(Parcel in) {
            return new ECart(in);
        }

        @Override
        public ECart[] newArray(int size) {
            return new ECart[size];
        }
    };

    public static Creator<ECart> getCREATOR() {
        return CREATOR;
    }

    /**
     * No-argument constructor for building a cart by hand or letting Gson create it before filling
     * the fields.
     */
    public ECart() {
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCartUniqueToken() {
        return cartUniqueToken;
    }

    public EItemsDetail getOrderDetails() {
        return orderDetails;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getStoreId() {
        return storeId;
    }

    public double getTotalCartPrice() {
        return totalCartPrice;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public String getUserId() {
        return userId;
    }

    public String get_id() {
        return _id;
    }

    public void setCartUniqueToken(String cartUniqueToken) {
        this.cartUniqueToken = cartUniqueToken;
    }

    public void setOrderDetails(EItemsDetail orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTotalCartPrice(double totalCartPrice) {
        this.totalCartPrice = totalCartPrice;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.cartUniqueToken);
        dest.writeString(this.userId);
        dest.writeString(this.serverToken);
        dest.writeString(this.storeId);
        // Writes the class name ahead of the detail's own fields, and a null orderDetails is
        // written as null and read back as null.
        dest.writeParcelable(this.orderDetails, flags);
        dest.writeInt(this.totalItemCount);
        dest.writeDouble(this.totalCartPrice);
    }

    /**
     * Reads in the write order: five strings, then the parcelable detail, the int count and the
     * double price. Swapping any two reads shifts every later field.
     */
    protected ECart(Parcel in) {
        this._id = in.readString();
        this.cartUniqueToken = in.readString();
        this.userId = in.readString();
        this.serverToken = in.readString();
        this.storeId = in.readString();
        // The EItemsDetail class loader lets the class name written by writeParcelable resolve to
        // that type.
        this.orderDetails = in.readParcelable(EItemsDetail.class.getClassLoader());
        this.totalItemCount = in.readInt();
        this.totalCartPrice = in.readDouble();
    }
}
