/*
 * Compact record of an item's id, name, price, price without offer, total quantity and a single
 * image address. Gson fills it from the annotated keys, or callers build it through the
 * six-argument constructor. It has no no-argument constructor and no logic beyond its accessors.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Items_List {

    @Expose
    @SerializedName("_id")
    private String _id;

    @Expose
    @SerializedName("price")
    private double price;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Declared as a double, unlike the int field with the same key in Item, so a fractional
     * total_quantity from JSON is kept rather than rejected.
     */
    @Expose
    @SerializedName("total_quantity")
    private double total_quantity;

    @Expose
    @SerializedName("item_price_without_offer")
    private double item_price_without_offer;

    /**
     * A single string, whereas Item maps the same image_url key to a list of strings.
     */
    @Expose
    @SerializedName("image_url")
    private String image_url;

    /**
     * Stores each argument as given, with no null or range checks, so a null name or id is kept as
     * null.
     */
    public Items_List(String _id, double price, String name, double total_quantity, double item_price_without_offer, String image_url) {
        this._id = _id;
        this.price = price;
        this.name = name;
        this.total_quantity = total_quantity;
        this.item_price_without_offer = item_price_without_offer;
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTotal_quantity() {
        return total_quantity;
    }

    public void setTotal_quantity(double total_quantity) {
        this.total_quantity = total_quantity;
    }

    public double getItem_price_without_offer() {
        return item_price_without_offer;
    }

    public void setItem_price_without_offer(double item_price_without_offer) {
        this.item_price_without_offer = item_price_without_offer;
    }

}
