/*
 * Holds one address entry as Gson reads it from JSON keys such as "address", "city" and
 * "location", and lets Android pass it between components as a Parcelable. The Parcel constructor,
 * reached through CREATOR, reads the eight fields back in exactly the order writeToParcel writes
 * them, so both sides must change together. The nested CartUserDetail travels as its own
 * Parcelable and the coordinates as a list of Double.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Addresses implements Parcelable {

    @SerializedName("note")
    private String note;

    @SerializedName("address")
    private String address;

    @SerializedName("user_type")
    private int userType;

    @SerializedName("address_type")
    private String addressType;

    @SerializedName("city")
    private String city;

    @SerializedName("user_details")
    private CartUserDetail userDetails;

    @SerializedName("location")
    private List<Double> location;

    @SerializedName("delivery_status")
    private int deliveryStatus;

    /**
     * Rebuilds an instance by reading values in writeToParcel's order; a skipped or mistyped read
     * shifts every value after it.
     */
    protected Addresses(Parcel in) {
        note = in.readString();
        address = in.readString();
        userType = in.readInt();
        addressType = in.readString();
        city = in.readString();
        // Passes CartUserDetail's class loader so the nested Parcelable's class can be found; a
        // null written by writeParcelable reads back as null.
        userDetails = in.readParcelable(CartUserDetail.class.getClassLoader());
        // readList appends into an existing list, so one has to be created before it is filled.
        location = new ArrayList<Double>();
        in.readList(location, Double.class.getClassLoader());
        deliveryStatus = in.readInt();
    }

    /**
     * Android finds this static field by name to turn parcels back into Addresses objects and to
     * size arrays of them.
     */
    public static final Creator<Addresses> CREATOR = new Creator<Addresses>() {
        @Override
        public Addresses createFromParcel(Parcel in) {
            return new Addresses(in);
        }

        @Override
        public Addresses[] newArray(int size) {
            return new Addresses[size];
        }
    };

    /**
     * Empty constructor for callers and for Gson, which sets the fields after creating the object.
     */
    public Addresses() {
    }

    public String getAddress() {
        return address;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public List<Double> getLocation() {
        return location;
    }

    public String getNote() {
        return note;
    }

    public CartUserDetail getUserDetails() {
        return userDetails;
    }

    public int getUserType() {
        return userType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUserDetails(CartUserDetail userDetails) {
        this.userDetails = userDetails;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Labels each value with its JSON key and quotes even the int fields, e.g. user_type = '2'.
     */
    @Override
    public String toString() {
        return "Addresses{" +
                        "note = '" + note + '\'' +
                        ",address = '" + address + '\'' +
                        ",user_type = '" + userType + '\'' +
                        ",address_type = '" + addressType + '\'' +
                        ",city = '" + city + '\'' +
                        ",user_details = '" + userDetails + '\'' +
                        ",location = '" + location + '\'' +
                        ",delivery_status = '" + deliveryStatus + '\'' +
                        "}";
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes note, address, userType, addressType, city, userDetails, location and then
     * deliveryStatus; the Parcel constructor must read them in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        dest.writeString(address);
        dest.writeInt(userType);
        dest.writeString(addressType);
        dest.writeString(city);
        dest.writeParcelable(userDetails, flags);
        dest.writeList(location);
        dest.writeInt(deliveryStatus);
    }
}
