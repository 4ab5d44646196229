/*
 * One past order parsed from JSON: an id, a numeric unique id, store name, creation time as text,
 * total and a numeric status.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderHistory {
    @SerializedName("_id")
    private String id;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("total")
    private double total;
    @SerializedName("order_status")
    private int orderStatus;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getTotal() {
        return total;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
