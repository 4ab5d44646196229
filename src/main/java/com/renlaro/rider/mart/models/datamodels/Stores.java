/*
 * Holds a store parsed from JSON by Gson and can be passed between Android components as a
 * Parcelable. writeToParcel writes eight strings, then a byte, a byte, an int and a byte. The
 * Parcel constructor reads them back in that exact order, so both must change together. location
 * and items are never written to the Parcel, so a Stores rebuilt from one has them null. A null
 * is_food_store also comes back as false.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class Stores implements Parcelable {
    @SerializedName("_id")
    @Expose
    String _id;

    @SerializedName("name")
    @Expose
    String name;
    @SerializedName("email")
    @Expose
    String email;
    @SerializedName("phone")
    @Expose
    String phone;
    @SerializedName("country_phone_code")
    @Expose
    String country_phone_code;
    @SerializedName("city_id")
    @Expose
    String city_id;
    @SerializedName("country_id")
    @Expose
    String country_id;


    @SerializedName("image_url")
    @Expose
    String image_url;

    /**
     * isStoreClosed, discount and is_discount_available have no annotations. An Expose-only Gson
     * leaves them at false or 0, but they are carried through the Parcel.
     */
    private boolean isStoreClosed;


    /**
     * Not parceled, so after unparceling this is null even if the object had a location before.
     */
    @SerializedName("location")
    @Expose
    BrafoLocation location;

    @SerializedName("is_food_store")
    @Expose
    Boolean is_food_store;
    private int discount;
    private boolean is_discount_available;

    /**
     * Not parceled either, so getItems() returns null on a copy rebuilt from a Parcel.
     */
    @SerializedName("items")
    @Expose
    ArrayList<ItemtoAddCart> items;

    /**
     * The order of reads must match the order of writes in writeToParcel. For example, swapping
     * the email and phone reads would put each value in the other field without any error.
     */
    protected Stores(Parcel in) {
        _id = in.readString();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        country_phone_code = in.readString();
        city_id = in.readString();
        country_id = in.readString();
        image_url = in.readString();
        isStoreClosed = in.readByte() != 0;
        // One byte is read and turned into a non-null Boolean. A null written earlier was stored
        // as 0 and is read back here as false.
        is_food_store = in.readByte() != 0;
        discount = in.readInt();
        is_discount_available = in.readByte() != 0;
    }


    /**
     * Android finds this static field by the name CREATOR when it rebuilds a Stores from a Parcel.
     * Renaming it breaks unparceling.
     */
    public static final Creator<Stores> CREATOR = new Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel in) {
            return new Stores(in);
        }

        @Override
        public Stores[] newArray(int size) {
            return new Stores[size];
        }
    };

    /**
     * Returns the same static CREATOR instance. It does not create a new one.
     */
    public static Creator<Stores> getCREATOR() {
        return CREATOR;
    }

    /**
     * May return null when JSON had no is_food_store, so do not unbox the result without a check.
     */
    public Boolean Is_food_store() {
        return is_food_store;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(country_phone_code);
        dest.writeString(city_id);
        dest.writeString(country_id);
        dest.writeString(image_url);
        dest.writeByte((byte) (isStoreClosed ? 1 : 0));
        // Boolean.TRUE.equals counts null as false and avoids the NullPointerException that
        // unboxing null would throw.
        dest.writeByte((byte) (Boolean.TRUE.equals(is_food_store) ? 1 : 0));
        dest.writeInt(discount);
        dest.writeByte((byte) (is_discount_available ? 1 : 0));
    }


    public String getCity_id() {
        return this.city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCountry_id() {
        return this.country_id;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public int getDiscount() {
        return this.discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean isIs_discount_available() {
        return this.is_discount_available;
    }

    public void setIs_discount_available(boolean is_discount_available) {
        this.is_discount_available = is_discount_available;
    }

    public boolean isStoreClosed() {
        return this.isStoreClosed;
    }

    public void setStoreClosed(boolean storeClosed) {
        this.isStoreClosed = storeClosed;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry_phone_code() {
        return this.country_phone_code;
    }

    public void setCountry_phone_code(String country_phone_code) {
        this.country_phone_code = country_phone_code;
    }

    public String getImage_url() {
        return this.image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public BrafoLocation getLocation() {
        return this.location;
    }

    public void setLocation(BrafoLocation location) {
        this.location = location;
    }

    public String get_id() {
        return this._id;
    }

    public ArrayList<ItemtoAddCart> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<ItemtoAddCart> items) {
        this.items = items;
    }

    public void setIs_food_store(Boolean is_food_store) {
        this.is_food_store = is_food_store;
    }
}
