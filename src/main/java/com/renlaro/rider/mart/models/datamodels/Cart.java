/*
 * Models a cart as Gson reads it: totals for item count, price and tax, an id, a unique token, the
 * stores in the cart, a destination and the user. The getters and setters only pass the fields
 * through, and nothing here recomputes the totals from the stores.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class Cart {
    /**
     * A String here, while BestOfBrandItems reads its "_id" as an int.
     */
    @Expose
    @SerializedName("_id")
    String _id;

    @Expose
    @SerializedName("total_item_count")
    int total_item_count;

    /**
     * Price and tax are doubles taken as sent, with no rounding done in this class.
     */
    @Expose
    @SerializedName("total_cart_price")
    double total_cart_price;

    @Expose
    @SerializedName("total_item_tax")
    double total_item_tax;

    @Expose
    @SerializedName("unique_id")
    int unique_id;

   /**
    * The same "cart_unique_token" key that CartOrder and CartOrderNew send.
    */
   @Expose
   @SerializedName("cart_unique_token")
    String cart_unique_token;

    /**
     * Each entry is one Stores object; the list stays null, not empty, when the key is missing.
     */
    @Expose
    @SerializedName("stores")
    ArrayList<Stores> stores;

    @Expose
    @SerializedName("destination")
    Destination destination;

    /**
     * The field name differs from the JSON key "user"; only the key matters to Gson.
     */
    @Expose
    @SerializedName("user")
    UserInfo userInfo;

    public String getCart_unique_token() {
        return cart_unique_token;
    }

    public Destination getDestination() {
        return destination;
    }

    public ArrayList<Stores> getStores() {
        return stores;
    }

    public double getTotal_cart_price() {
        return total_cart_price;
    }

    public int getTotal_item_count() {
        return total_item_count;
    }

    public double getTotal_item_tax() {
        return total_item_tax;
    }

    public int getUnique_id() {
        return unique_id;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String get_id() {
        return _id;
    }

    public void setCart_unique_token(String cart_unique_token) {
        this.cart_unique_token = cart_unique_token;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public void setStores(ArrayList<Stores> stores) {
        this.stores = stores;
    }

    public void setTotal_cart_price(double total_cart_price) {
        this.total_cart_price = total_cart_price;
    }

    public void setTotal_item_count(int total_item_count) {
        this.total_item_count = total_item_count;
    }

    public void setTotal_item_tax(double total_item_tax) {
        this.total_item_tax = total_item_tax;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
