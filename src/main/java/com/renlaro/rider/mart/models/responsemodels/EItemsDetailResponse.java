/*
 * Decodes one item-detail reply: the item itself and its variations as typed Item objects, while
 * the store and product blocks stay raw JsonObjects. Success, message and error code sit beside
 * them.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Item;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EItemsDetailResponse {

    @Expose
    @SerializedName("message")
    private int message;
    /**
     * Boxed Boolean, so it is null rather than false when the key is missing; unboxing it in a
     * condition without a null check throws NullPointerException.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("item")
    private Item item;
    /**
     * store, variations and product are package-private, so classes in this package can read them
     * without the getters.
     */
    @Expose
    @SerializedName("store")
    JsonObject store;
    /**
     * Each variation is decoded as a full Item, the same type as item.
     */
    @Expose
    @SerializedName("variations")
    List<Item> variations;
    @Expose
    @SerializedName("product")
    JsonObject product;

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    public JsonObject getProduct() {
        return product;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JsonObject getStore() {
        return store;
    }

    public List<Item> getVariations() {
        return variations;
    }

    public int getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Item getItem() {
        return item;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setStore(JsonObject store) {
        this.store = store;
    }

    public void setVariations(List<Item> variations) {
        this.variations = variations;
    }

    public void setProduct(JsonObject product) {
        this.product = product;
    }
}
