/*
 * Offer entry filled by Gson with id, name, image URL and price, exposed through getters only.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ecommerce_offers_list {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * A missing "price" key leaves this at 0.0, indistinguishable from a real zero price.
     */
    @Expose
    @SerializedName("price")
    private double price;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getPrice() {
        return price;
    }
}
