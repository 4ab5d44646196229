/*
 * Same "order_list" key as OrderHistoryResponse, but each entry is read into Order instead; a
 * missing key leaves the list null.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;

import java.util.List;

@Keep
public class OrdersResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("order_list")
    private List<Order> orderList;

    public boolean isSuccess() {
        return success;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
