/*
 * Reply for one past order: success, error code, the order detail, a Store object and the currency
 * string.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.OrderHistoryDetail;
import com.renlaro.rider.mart.models.datamodels.Store;

@Keep
public class OrderHistoryDetailResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("order_detail")
    private OrderHistoryDetail orderHistoryDetail;
    @Expose
    @SerializedName("store")
    private Store store;
    @Expose
    @SerializedName("currency")
    private String currency;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public OrderHistoryDetail getOrderHistoryDetail() {
        return orderHistoryDetail;
    }

    public Store getStore() {
        return store;
    }

    public String getCurrency() {
        return currency;
    }
}
