/*
 * Two strings, an order id and a store name, read by Gson from "order_id" and "store_name"; no
 * success flag is modelled.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PushDataResponse {
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("store_name")
    private String storeName;

    public String getOrderId() {
        return orderId;
    }

    public String getStoreName() {
        return storeName;
    }
}
