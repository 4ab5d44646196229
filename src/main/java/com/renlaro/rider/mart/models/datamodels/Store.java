/*
 * Gson fills the annotated fields from the store JSON, and the app then sets the extra fields
 * through setters. Every field, parsed or set, is written to and read from a Parcel in one fixed
 * order, so a Store passed between components comes back with the app's values intact. Several
 * parsed fields also have setters, so a Store can be edited, or built by hand from the public
 * empty constructor.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A store as the mart API sends it. The fields without a JSON key are worked out by the app:
 * closed state and reopen time from the store hours, currency, price tag, distance and favourite.
 */
@Keep
public class Store implements Parcelable {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    /**
     * The key is matched exactly as Discriptions, capital D included; Gson matches names by case,
     * so changing the spelling would leave the field null.
     */
    @Expose
    @SerializedName("Discriptions")
    private String discriptions;
    @Expose
    @SerializedName("store_type")
    private int store_type;
    @Expose
    @SerializedName("is_brand_certified_seller")
    private boolean is_brand_certified_seller;
    @Expose
    @SerializedName("is_genuine_products")
    private boolean is_genuine_products;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * A list of doubles from the location key; this class does not fix which coordinate comes at
     * which index.
     */
    @Expose
    @SerializedName("location")
    private List<Double> location;
    @Expose
    @SerializedName("delivery_time")
    private int deliveryTime;
    @Expose
    @SerializedName("delivery_radius")
    private double deliveryRadius;
    @Expose
    @SerializedName("admin_delivery_time")
    private double admin_delivery_time;
    @Expose
    @SerializedName("price_rating")
    private int priceRating;
    @Expose
    @SerializedName("famous_products_tags")
    private List<String> famousProductsTags;
    /**
     * Opening hours as StoreTime entries, parcelled with writeTypedList and rebuilt with
     * StoreTime.CREATOR.
     */
    @Expose
    @SerializedName("store_time")
    private List<StoreTime> storeTime;
    @Expose
    @SerializedName("is_store_busy")
    private boolean isStoreBusy;
    @Expose
    @SerializedName("user_rate_count")
    private int rateCount;
    @Expose
    @SerializedName("user_rate")
    private double rate;
    @Expose
    @SerializedName("is_provide_delivery_anywhere")
    private boolean isProvideDeliveryAnywhere;
    @Expose
    @SerializedName("is_provide_pickup_delivery")
    private boolean isProvidePickupDelivery;
    @Expose
    @SerializedName("is_taking_schedule_order")
    private boolean isTakingScheduleOrder;
    /**
     * The fields from here down have no JSON key and are set by the app; they are still parcelled,
     * after all the parsed fields.
     */
    private boolean isStoreClosed;
    private String reOpenTime;
    private String currency;
    private String priceRattingAndTag;
    /**
     * Stored as given by setDistance; no unit is fixed here.
     */
    private double distance;
    private boolean isFavourite;

    /**
     * Public empty constructor for building a Store in code; list fields stay null until set.
     */
    public Store() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
     * reordering a field on one side only shifts every later read and corrupts the object.
     */
    protected Store(Parcel in) {
        _id = in.readString();
        name = in.readString();
        email = in.readString();
        phone = in.readString();
        address = in.readString();
        countryPhoneCode = in.readString();
        discriptions = in.readString();
        store_type = in.readInt();
        // Booleans travel as a single byte, 1 or 0; any nonzero byte reads as true.
        is_brand_certified_seller = in.readByte() != 0;
        is_genuine_products = in.readByte() != 0;
        imageUrl = in.readString();
        // A new list is made first because readList fills an existing list in place rather than
        // returning one; the Double class loader is passed to resolve the boxed values.
        location = new ArrayList<>();
        in.readList(location, Double.class.getClassLoader());
        deliveryTime = in.readInt();
        deliveryRadius = in.readDouble();
        admin_delivery_time = in.readDouble();
        priceRating = in.readInt();
        // Tags are read with createStringArrayList to match writeStringList.
        famousProductsTags = in.createStringArrayList();
        storeTime = in.createTypedArrayList(StoreTime.CREATOR);
        isStoreBusy = in.readByte() != 0;
        rateCount = in.readInt();
        rate = in.readDouble();
        isProvideDeliveryAnywhere = in.readByte() != 0;
        isProvidePickupDelivery = in.readByte() != 0;
        isTakingScheduleOrder = in.readByte() != 0;
        // The first of the app-set fields; their read order must match the tail of writeToParcel.
        isStoreClosed = in.readByte() != 0;
        reOpenTime = in.readString();
        currency = in.readString();
        priceRattingAndTag = in.readString();
        distance = in.readDouble();
        isFavourite = in.readByte() != 0;
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the parcel constructor above, from _id first
        // through isFavourite last.
        dest.writeString(_id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(countryPhoneCode);
        dest.writeString(discriptions);
        dest.writeInt(store_type);
        dest.writeByte((byte) (is_brand_certified_seller ? 1 : 0));
        dest.writeByte((byte) (is_genuine_products ? 1 : 0));
        dest.writeString(imageUrl);
        // writeList writes each boxed Double with a type tag, which readList decodes with the
        // class loader it is given.
        dest.writeList(location);
        dest.writeInt(deliveryTime);
        dest.writeDouble(deliveryRadius);
        dest.writeDouble(admin_delivery_time);
        dest.writeInt(priceRating);
        dest.writeStringList(famousProductsTags);
        dest.writeTypedList(storeTime);
        dest.writeByte((byte) (isStoreBusy ? 1 : 0));
        dest.writeInt(rateCount);
        dest.writeDouble(rate);
        dest.writeByte((byte) (isProvideDeliveryAnywhere ? 1 : 0));
        dest.writeByte((byte) (isProvidePickupDelivery ? 1 : 0));
        dest.writeByte((byte) (isTakingScheduleOrder ? 1 : 0));
        // App-set values are written after all parsed ones, so a Store read back keeps its closed
        // state, reopen time, currency, tag text, distance and favourite.
        dest.writeByte((byte) (isStoreClosed ? 1 : 0));
        dest.writeString(reOpenTime);
        dest.writeString(currency);
        dest.writeString(priceRattingAndTag);
        dest.writeDouble(distance);
        dest.writeByte((byte) (isFavourite ? 1 : 0));
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public boolean isIs_brand_certified_seller() {
        return is_brand_certified_seller;
    }

    public boolean isIs_genuine_products() {
        return is_genuine_products;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in this Store.
     */
    public List<Double> getLocation() {
        return location;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public double getDeliveryRadius() {
        return deliveryRadius;
    }

    public double getadmin_delivery_time() {
        return admin_delivery_time;
    }

    public int getPriceRating() {
        return priceRating;
    }

    public List<String> getFamousProductsTags() {
        return famousProductsTags;
    }

    public List<StoreTime> getStoreTime() {
        return storeTime;
    }

    /**
     * Returns isStoreBusy from is_store_busy; a missing key reads as false.
     */
    public boolean is_store_busy() {
        return isStoreBusy;
    }

    public int getRateCount() {
        return rateCount;
    }

    /**
     * Returns the user_rate value as a double, next to rateCount from user_rate_count.
     */
    public double getRate() {
        return rate;
    }

    public boolean isProvideDeliveryAnywhere() {
        return isProvideDeliveryAnywhere;
    }

    public boolean isProvidePickupDelivery() {
        return isProvidePickupDelivery;
    }

    public boolean isTakingScheduleOrder() {
        return isTakingScheduleOrder;
    }

    /**
     * Set by the app through setStoreClosed, not by JSON; false on a new object.
     */
    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public String getReOpenTime() {
        return reOpenTime;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPriceRattingAndTag() {
        return priceRattingAndTag;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    /**
     * These setters let code replace parsed values or fill a Store from scratch; whatever they set
     * is what writeToParcel sends.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public void setDiscriptions(String discriptions) {
        this.discriptions = discriptions;
    }

    public void setStore_type(int store_type) {
        this.store_type = store_type;
    }

    public void setIs_brand_certified_seller(boolean is_brand_certified_seller) {
        this.is_brand_certified_seller = is_brand_certified_seller;
    }

    public void setIs_genuine_products(boolean is_genuine_products) {
        this.is_genuine_products = is_genuine_products;
    }

    /**
     * Keeps the given list reference, so later edits to that list show in this Store.
     */
    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public void setStoreClosed(boolean isStoreClosed) {
        this.isStoreClosed = isStoreClosed;
    }

    public void setReOpenTime(String reOpenTime) {
        this.reOpenTime = reOpenTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Takes ready-made text; this class does not combine priceRating and tags itself.
     */
    public void setPriceRattingAndTag(String priceRattingAndTag) {
        this.priceRattingAndTag = priceRattingAndTag;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
