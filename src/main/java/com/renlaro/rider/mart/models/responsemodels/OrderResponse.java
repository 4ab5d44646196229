/*
 * Reply carrying one Order with success and error code; order is null when the JSON omits the
 * "order" key.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlaro.rider.mart.models.datamodels.Order;

@Keep
public class OrderResponse {
    @Expose
    @SerializedName("success")
    private boolean success;
    /**
     * An absent "error_code" reads as 0.
     */
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @Expose
    @SerializedName("order")
    private Order order;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Order getOrder() {
        return order;
    }
}
