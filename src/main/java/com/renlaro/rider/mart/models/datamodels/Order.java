/*
 * Holds one order as Gson decodes it from JSON keys named in @SerializedName, and lets it move
 * between Android components as a Parcelable. Gson builds it through the no-argument constructor
 * and then sets the private fields by reflection. Parcel transport goes through writeToParcel and
 * the protected Parcel constructor, reached via CREATOR, which must read values in exactly the
 * order they were written. Getters and setters only read and replace fields, with no checks or
 * copies, so lists and nested objects are shared with callers. cartDetail is not written to the
 * Parcel, so an Order rebuilt from one has it null.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stops the shrinker from stripping or renaming the fields Gson sets by reflection and the CREATOR
 * field Parcel looks up by name.
 */
@Keep
public class Order implements Parcelable {

    /**
     * Status codes arrive as raw ints whose meanings this class does not define; a missing key
     * leaves 0.
     */
    @Expose
    @SerializedName("order_status")
    private int orderStatus;
    @Expose
    @SerializedName("delivery_status")
    private int deliveryStatus;
    @Expose
    @SerializedName("total_order_price")
    private double orderTotalPrice;

    /**
     * Stays null when the JSON has no order_details key; Gson builds each element as a
     * CartProducts.
     */
    @Expose
    @SerializedName("order_details")
    private List<CartProducts> products;

    @Expose
    @SerializedName("unique_id")
    private int uniqueId;


    @Expose
    @SerializedName("store_image")
    private String storeImage;

    @Expose
    @SerializedName("country_detail")
    private Countries countries;

    @Expose
    @SerializedName("city")
    private City city;

    @Expose
    @SerializedName("request_id")
    private String requestId;

    @Expose
    @SerializedName("request_unique_id")
    private int requestUniqueId;

    @Expose
    @SerializedName("store_phone")
    private String storePhone;

    @SerializedName("pickup_addresses")
    private List<Addresses> pickupAddresses;

    @SerializedName("destination_addresses")
    private List<Addresses> destinationAddresses;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("store_name")
    private String storeName;

    @Expose
    @SerializedName("store_country_phone_code")
    private String storeCountryPhoneCode;

    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("promo_code")
    private String promoCode;

    @Expose
    @SerializedName("_id")
    private String id;

    @SerializedName("is_confirmation_code_required_at_complete_delivery")
    private boolean isConfirmationCodeRequiredAtCompleteDelivery;

    @SerializedName("is_user_pick_up_order")
    private boolean isUserPickUpOrder;
    @Expose
    @SerializedName("unique_code")
    private int uniqueCode;

    @Expose
    @SerializedName("cart_detail")
    private Cart cartDetail;

    @Expose
    @SerializedName("is_user_show_invoice")
    private boolean isUserShowInvoice;

    @Expose
    @SerializedName("total_time")
    private double totalTime;

    @Expose
    @SerializedName("name")
    private String ItemName;

    /**
     * Gson creates instances through this constructor, so every field starts at null, 0 or false
     * until the JSON supplies a value.
     */
    public Order() {
    }

    /**
     * Parcel finds this field by its exact name when unmarshalling an Order, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            // The Parcel constructor consumes the values in the same sequence writeToParcel
            // produced them.
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            // The array starts filled with nulls; Parcel fills the slots when it reads typed
            // arrays.
            return new Order[size];
        }
    };

    /**
     * Each call returns the same shared instance.
     */
    public static Creator<Order> getCREATOR() {
        return CREATOR;
    }

    public Cart getCartDetail() {
        return cartDetail;
    }

    public City getCity() {
        return city;
    }

    public Countries getCountries() {
        return countries;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public List<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public String getId() {
        return id;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public double getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public List<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<CartProducts> getProducts() {
        return products;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRequestUniqueId() {
        return requestUniqueId;
    }

    public String getStoreCountryPhoneCode() {
        return storeCountryPhoneCode;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public int getUniqueCode() {
        return uniqueCode;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public boolean isConfirmationCodeRequiredAtCompleteDelivery() {
        return isConfirmationCodeRequiredAtCompleteDelivery;
    }

    public boolean isUserPickUpOrder() {
        return isUserPickUpOrder;
    }

    public boolean isUserShowInvoice() {
        return isUserShowInvoice;
    }

    public void setCartDetail(Cart cartDetail) {
        this.cartDetail = cartDetail;
    }

    public void setCity(City city) {
        this.city = city;
    }

    /**
     * Boolean setters assign the is-prefixed fields directly because their parameter names differ.
     */
    public void setConfirmationCodeRequiredAtCompleteDelivery(boolean confirmationCodeRequiredAtCompleteDelivery) {
        isConfirmationCodeRequiredAtCompleteDelivery = confirmationCodeRequiredAtCompleteDelivery;
    }

    public void setCountries(Countries countries) {
        this.countries = countries;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    // The given value is stored as the currency.
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setDestinationAddresses(List<Addresses> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTotalPrice(double orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    public void setPickupAddresses(List<Addresses> pickupAddresses) {
        this.pickupAddresses = pickupAddresses;
    }

    public void setProducts(List<CartProducts> products) {
        this.products = products;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestUniqueId(int requestUniqueId) {
        this.requestUniqueId = requestUniqueId;
    }

    public void setStoreCountryPhoneCode(String store_country_phone_code) {
        this.storeCountryPhoneCode = store_country_phone_code;
    }

    public void setStoreImage(String storeImage) {
        this.storeImage = storeImage;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setUniqueCode(int uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUserPickUpOrder(boolean userPickUpOrder) {
        isUserPickUpOrder = userPickUpOrder;
    }

    public void setUserShowInvoice(boolean userShowInvoice) {
        isUserShowInvoice = userShowInvoice;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is a contract: the Parcel constructor reads the same types in the same
        // sequence, so adding, removing or reordering a value here needs the same change there, or
        // every later read picks up the wrong bytes.
        dest.writeParcelable(this.countries, flags);
        dest.writeParcelable(this.city, flags);
        dest.writeString(this.requestId);
        // Booleans go out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isUserPickUpOrder ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isConfirmationCodeRequiredAtCompleteDelivery ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.totalTime);
        dest.writeInt(this.deliveryStatus);
        dest.writeInt(this.requestUniqueId);
        dest.writeInt(this.orderStatus);
        dest.writeByte(this.isUserShowInvoice ? (byte) 1 : (byte) 0);
        dest.writeString(this.storePhone);
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null rather than an empty list.
        dest.writeTypedList(this.pickupAddresses);
        dest.writeTypedList(this.destinationAddresses);
        dest.writeString(this.createdAt);
        dest.writeString(this.storeName);
        dest.writeString(this.storeCountryPhoneCode);
        dest.writeString(this.currency);
        dest.writeString(this.promoCode);
        dest.writeString(this.id);
        dest.writeString(this.ItemName);
        dest.writeInt(this.uniqueCode);
        dest.writeString(this.storeImage);
        dest.writeDouble(this.orderTotalPrice);
        // Each CartProducts is flattened through its own writeToParcel, so that class must keep a
        // CREATOR that reads its values in the same order.
        dest.writeTypedList(this.products);
        dest.writeInt(this.uniqueId);
        dest.writeInt(this.quantity);
    }

    /**
     * Mirrors writeToParcel value for value; reading an int where a string was written shifts
     * every read after it. For example, swapping the two readInt calls for deliveryStatus and
     * requestUniqueId would silently exchange their values.
     */
    protected Order(Parcel in) {
        // The class loader lets Parcel resolve the Countries class when it rebuilds the nested
        // object.
        this.countries = in.readParcelable(Countries.class.getClassLoader());
        this.city = in.readParcelable(City.class.getClassLoader());
        this.requestId = in.readString();
        // Any nonzero byte becomes true, so the 1 or 0 written earlier comes back as the original
        // flag.
        this.isUserPickUpOrder = in.readByte() != 0;
        this.isConfirmationCodeRequiredAtCompleteDelivery = in.readByte() != 0;
        this.totalTime = in.readDouble();
        this.deliveryStatus = in.readInt();
        this.requestUniqueId = in.readInt();
        this.orderStatus = in.readInt();
        this.isUserShowInvoice = in.readByte() != 0;
        this.storePhone = in.readString();
        // The Addresses CREATOR rebuilds each element; the result is a new ArrayList, or null when
        // a null list was written.
        this.pickupAddresses = in.createTypedArrayList(Addresses.CREATOR);
        this.destinationAddresses = in.createTypedArrayList(Addresses.CREATOR);
        this.createdAt = in.readString();
        this.storeName = in.readString();
        this.storeCountryPhoneCode = in.readString();
        this.currency = in.readString();
        this.promoCode = in.readString();
        this.id = in.readString();
        this.ItemName = in.readString();
        this.uniqueCode = in.readInt();
        this.storeImage = in.readString();
        this.orderTotalPrice = in.readDouble();
        // Yields a new list, not the instance that was written, so changes to it do not reach the
        // sending side.
        this.products = in.createTypedArrayList(CartProducts.CREATOR);
        this.uniqueId = in.readInt();
        this.quantity = in.readInt();
    }
}
