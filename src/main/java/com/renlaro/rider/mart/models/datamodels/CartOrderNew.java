/*
 * Carries a request to add one item to a cart: the server token and user id, a single
 * ItemtoAddCart, the cart_unique_token shared with Cart and CartOrder, a device type string and a
 * Destination. Every field has @Expose, so each one is written even by a Gson limited to exposed
 * fields.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CartOrderNew {
    @Expose
    @SerializedName("server_token")
    private String serverToken;

    @Expose
    @SerializedName("user_id")
    private String user_id;

    /**
     * A single item per request, unlike the product list in CartOrder.
     */
    @Expose
    @SerializedName("item")
    private ItemtoAddCart item;

    @Expose
    @SerializedName("cart_unique_token")
    private String cart_unique_token;

    /**
     * Free text; this class does not check its value.
     */
    @Expose
    @SerializedName("device_type")
    private String device_type;

    /**
     * The same Destination type as Cart's destination field.
     */
    @Expose
    @SerializedName("destination")
    private Destination destination;

    public String getCart_unique_token() {
        return cart_unique_token;
    }

    public ItemtoAddCart getItem() {
        return item;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCart_unique_token(String cart_unique_token) {
        this.cart_unique_token = cart_unique_token;
    }

    public void setItem(ItemtoAddCart item) {
        this.item = item;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }
}
