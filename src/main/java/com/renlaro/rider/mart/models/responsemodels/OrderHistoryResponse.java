/*
 * Gson target for a success flag plus the "order_list" array read as OrderHistory entries; the
 * list is null when the key is missing.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;

import java.util.List;

@Keep
public class OrderHistoryResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("order_list")
    private List<OrderHistory> orderList;

    public boolean isSuccess() {
        return success;
    }

    public List<OrderHistory> getOrderList() {
        return orderList;
    }
}
