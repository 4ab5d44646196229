/*
 * Holds one store as parsed from JSON by Gson. Each @SerializedName field takes the value under
 * its key, and callers read it back through the getters or change it through the setters. When a
 * key is absent or null, boolean fields stay false, number fields stay 0 and object fields stay
 * null. Fields with no annotations are still matched by their own names unless the Gson instance
 * skips fields without @Expose. In that case they keep their defaults until code sets them. The
 * class keeps no other state and has no required order of calls.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Store_Items {
    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image_url")
    @Expose
    private String image_url;
    @SerializedName("cover_image_url")
    @Expose
    private String cover_image_url;
    @SerializedName("is_business")
    @Expose
    private boolean is_business;
    @SerializedName("is_food_store")
    @Expose
    private boolean is_food_store;
    @SerializedName("is_store_busy")
    @Expose
    private boolean is_store_busy;
    @SerializedName("is_approved")
    @Expose
    private boolean is_approved;

    private boolean isStoreClosed;
    @SerializedName("provider_rate_count")
    @Expose
    private int provider_rate_count;
    @SerializedName("provider_rate")
    @Expose
    private double provider_rate;
    /**
     * The JSON key is total_delivery_time, but the field and its accessors are named
     * delivery_time, so search by the key when you trace data from the server.
     */
    @SerializedName("total_delivery_time")
    @Expose
    private int delivery_time;
    @SerializedName("delivery_time_max")
    @Expose
    private int delivery_time_max;


    /**
     * Parsed as a JSON array of numbers into Floats. It is null when the key is missing.
     */
    @SerializedName("location")
    @Expose
    private List<Float> _location;
    @SerializedName("user_rate")
    @Expose
    private double user_rate;
    @SerializedName("user_rate_count")
    @Expose
    private int user_rate_count;
    /**
     * Read and written through getDeliveryStorePrice and setDeliveryStorePrice rather than
     * accessors named after the key.
     */
    @SerializedName("free_delivery_for_above_order_price")
    @Expose
    private int free_delivery_for_above_order_price;


    /**
     * Each element is parsed as a Store_Products. The list is null when the key is absent, so
     * check it before you iterate.
     */
    @SerializedName("products")
    @Expose
    private List<Store_Products> products;

    /**
     * Gson matches keys by exact case, so only "store_Address" with a capital A fills this field.
     */
    @SerializedName("store_Address")
    @Expose
    private String address;
    @SerializedName("slogan")
    @Expose
    private String slogan;
    @SerializedName("is_use_item_tax")
    @Expose
    private boolean is_use_item_tax;
    /**
     * discount, is_discount_available and storeTime carry no annotations, so they act like
     * isStoreClosed. With an Expose-only Gson they start as 0, false and null.
     */
    private int discount;
    private boolean is_discount_available;
    private List<StoreTime> storeTime;

    public boolean isIs_use_item_tax() {
        return is_use_item_tax;
    }

    public void setIs_use_item_tax(boolean is_use_item_tax) {
        this.is_use_item_tax = is_use_item_tax;
    }

    public boolean isIs_store_busy() {
        return this.is_store_busy;
    }

    public void setIs_store_busy(boolean is_store_busy) {
        this.is_store_busy = is_store_busy;
    }

    public String getSlogan() {
        return this.slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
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


    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String get_id() {
        return this._id;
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

    public String getImage_url() {
        return this.image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getCover_image_url() {
        return this.cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public boolean isIs_business() {
        return this.is_business;
    }

    public void setIs_business(boolean is_business) {
        this.is_business = is_business;
    }


    public boolean isIs_approved() {
        return this.is_approved;
    }

    public void setIs_approved(boolean is_approved) {
        this.is_approved = is_approved;
    }

    public boolean isStoreClosed() {
        return this.isStoreClosed;
    }

    public void setStoreClosed(boolean storeClosed) {
        this.isStoreClosed = storeClosed;
    }

    public int getProvider_rate_count() {
        return this.provider_rate_count;
    }

    public void setProvider_rate_count(int provider_rate_count) {
        this.provider_rate_count = provider_rate_count;
    }

    public double getProvider_rate() {
        return this.provider_rate;
    }

    public void setProvider_rate(double provider_rate) {
        this.provider_rate = provider_rate;
    }

    public List<Store_Products> getProducts() {
        return this.products;
    }

    public void setProducts(List<Store_Products> products) {
        this.products = products;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it also changes this
     * object.
     */
    public List<Float> get_location() {
        return this._location;
    }

    public void set_location(List<Float> _location) {
        this._location = _location;
    }

    public int getDelivery_time() {
        return this.delivery_time;
    }

    public void setDelivery_time(int delivery_time) {
        this.delivery_time = delivery_time;
    }

    /**
     * Reads is_taking_schedule_order, which is declared below. The field's place in the class
     * makes no difference to Gson or to this getter.
     */
    public boolean isTakingScheduleOrder() {
        return this.is_taking_schedule_order;
    }

    // Does not store the value; is_taking_schedule_order only comes from JSON
    public void setTakingScheduleOrder(boolean takingScheduleOrder) {
    }

    /**
     * Only a JSON key of the same name fills this field, because setTakingScheduleOrder ignores
     * its argument.
     */
    @SerializedName("is_taking_schedule_order")
    @Expose
    private boolean is_taking_schedule_order;

    public int getDelivery_time_max() {
        return this.delivery_time_max;
    }

    public void setDelivery_time_max(int delivery_time_max) {
        this.delivery_time_max = delivery_time_max;
    }


    public double getUser_rate() {
        return this.user_rate;
    }

    public void setUser_rate(double user_rate) {
        this.user_rate = user_rate;
    }

    public int getUser_rate_count() {
        return this.user_rate_count;
    }

    public void setUser_rate_count(int user_rate_count) {
        this.user_rate_count = user_rate_count;
    }

    /**
     * Returns the field mapped to the free_delivery_for_above_order_price key. Because that field
     * is an int, a fractional JSON number there makes parsing throw.
     */
    public int getDeliveryStorePrice() {
        return this.free_delivery_for_above_order_price;
    }

    public void setDeliveryStorePrice(int free_delivery_for_above_order_price) {
        this.free_delivery_for_above_order_price = free_delivery_for_above_order_price;
    }

    public boolean isIs_food_store() {
        return this.is_food_store;
    }

    public void setIs_food_store(boolean is_food_store) {
        this.is_food_store = is_food_store;
    }

    /**
     * Null unless setStoreTime was called, or the Gson in use also fills fields that have no
     * annotations.
     */
    public List<StoreTime> getStoreTime() {
        return this.storeTime;
    }

    public void setStoreTime(List<StoreTime> storeTime) {
        this.storeTime = storeTime;
    }


}
