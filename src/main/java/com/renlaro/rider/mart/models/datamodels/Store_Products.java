/*
 * Holds one product record for a store as parsed by Gson, along with two flags that are kept only
 * on the client. The items field keeps its JSON as a raw JsonObject, so readers take its structure
 * apart themselves. The rest are plain accessors.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Store_Products {

    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("items")
    private JsonObject items;

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("featured_image")
    private String featured_image;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("end_time")
    private String end_time;
    /**
     * Boxed Boolean, so it is null when the key is absent. Unboxing getIs_available() straight
     * into a boolean would then throw a NullPointerException.
     */
    @SerializedName("is_available")
    private Boolean is_available;

    /**
     * The class has only its implicit no-arg constructor, so Gson builds through it and these
     * initializers run. Both flags start true after parsing until a setter changes them.
     */
    private boolean isProductFiltered = true;

    private boolean isExpandedProduct = true;

    public boolean isExpandedProduct() {
        return this.isExpandedProduct;
    }

    public void setExpandedProduct(boolean expandedProduct) {
        this.isExpandedProduct = expandedProduct;
    }

    public boolean isProductFiltered() {
        return this.isProductFiltered;
    }

    public void setProductFiltered(boolean productFiltered) {
        this.isProductFiltered = productFiltered;

    }

    public String getStoreId() {
        return this.storeId;
    }

    public void setStoreId(String store_id) {
        this.storeId = store_id;
    }

    public String getFeatured_image() {
        return this.featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return this.end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String _id) {
        this.id = _id;
    }

    public JsonObject getItems() {
        return this.items;
    }

    public void setItems(JsonObject items) {
        this.items = items;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIs_available() {
        return this.is_available;
    }

    public void setIs_available(Boolean is_available) {
        this.is_available = is_available;
    }

}
