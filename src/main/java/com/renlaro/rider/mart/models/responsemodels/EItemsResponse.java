/*
 * Decodes a list of items plus an optional single product_detail Item, the currency string, a
 * success flag and a numeric message code. Gson writes these fields directly, so the setters play
 * no part in parsing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.Item;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class EItemsResponse {
    @Expose
    @SerializedName("message")
    private int message;
    /**
     * Boxed Boolean: null when the key is absent, so check it before unboxing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * Package-private like items, and null when the reply omits product_detail.
     */
    @Expose
    @SerializedName("product_detail")
    Item product_detail;

    /**
     * Null when absent; an empty JSON array gives an empty list.
     */
    @Expose
    @SerializedName("items")
    List<Item> items;

    public String getCurrency() {
        return currency;
    }

    public List<Item> getItems() {
        return items;
    }

    public Item getProduct_detail() {
        return product_detail;
    }

    public int getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setCurrency(String currency) {
        this.currency = "$";
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setProduct_detail(Item product_detail) {
        this.product_detail = product_detail;
    }
}
