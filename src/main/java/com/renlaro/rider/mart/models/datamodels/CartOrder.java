/*
 * Describes an order built from a cart, for Gson to write or read: tokens and ids for the user and
 * store, the ordered CartProducts under "order_details", price and tax totals, a payment id, and
 * lists of pickup and destination Addresses. The totals are stored as given and are not derived
 * from the products. Many field names differ from their JSON keys, so the @SerializedName values
 * are what the server sees.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CartOrder {

    @Expose
    @SerializedName("server_token")
    private String serverToken;

    @Expose
    @SerializedName("store_id")
    private String storeId;

    @Expose
    @SerializedName("user_id")
    private String userId;

    /**
     * Sent and read under "order_details", not "products".
     */
    @Expose
    @SerializedName("order_details")
    private ArrayList<CartProducts> products;

    /**
     * Uses the same "total_cart_price" and "total_item_tax" keys as Cart.
     */
    @Expose
    @SerializedName("total_cart_price")
    private double cartOrderTotalPrice;

    @Expose
    @SerializedName("total_item_tax")
    private double cartOrderTotalTaxPrice;

    @Expose
    @SerializedName("order_payment_id")
    private String orderPaymentId;

    /**
     * Despite its name, this travels as "cart_unique_token"; renaming the field changes nothing on
     * the wire, but changing the key does.
     */
    @Expose
    @SerializedName("cart_unique_token")
    private String androidId;

    @SerializedName("pickup_addresses")
    private List<Addresses> pickupAddresses;

    /**
     * Gson builds each element as an Addresses, including its location list and nested user
     * details.
     */
    @SerializedName(value = "destination_addresses")
    private List<Addresses> destinationAddresses;

    /**
     * Defaults to 0 when the JSON has no "user_type" key.
     */
    @SerializedName("user_type")
    private int userType;

    @SerializedName("_id")
    private String _id;

    public String getAndroidId() {
        return androidId;
    }

    public double getCartOrderTotalPrice() {
        return cartOrderTotalPrice;
    }

    public double getCartOrderTotalTaxPrice() {
        return cartOrderTotalTaxPrice;
    }

    public List<Addresses> getDestinationAddresses() {
        return destinationAddresses;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public List<Addresses> getPickupAddresses() {
        return pickupAddresses;
    }

    public ArrayList<CartProducts> getProducts() {
        return products;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String get_id() {
        return _id;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCartOrderTotalPrice(double cartOrderTotalPrice) {
        this.cartOrderTotalPrice = cartOrderTotalPrice;
    }

    public void setCartOrderTotalTaxPrice(double cartOrderTotalTaxPrice) {
        this.cartOrderTotalTaxPrice = cartOrderTotalTaxPrice;
    }

    public void setDestinationAddresses(List<Addresses> destinationAddresses) {
        this.destinationAddresses = destinationAddresses;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public void setPickupAddresses(List<Addresses> pickupAddresses) {
        this.pickupAddresses = pickupAddresses;
    }

    public void setProducts(ArrayList<CartProducts> products) {
        this.products = products;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }


    public void set_id(String _id) {
        this._id = _id;
    }


}
