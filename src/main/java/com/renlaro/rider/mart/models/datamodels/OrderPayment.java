/*
 * Holds an order's payment breakdown parsed from JSON: several price totals, tip,
 * user_pay_payment, item quantity, two flags and the order's ids, each read back through a getter
 * with no setters.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class OrderPayment {
    /**
     * Amounts are doubles taken as sent; this class does no arithmetic on them, so any sum or
     * rounding is left to the caller.
     */
    @Expose
    @SerializedName("total")
    private double total;
    @Expose
    @SerializedName("total_cart_price")
    private double totalCartPrice;
    @Expose
    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice;
    @Expose
    @SerializedName("total_order_price")
    private double totalOrderPrice;
    @Expose
    @SerializedName("tip_payment")
    private double tip_payment;
    @Expose
    @SerializedName("user_pay_payment")
    private double userPayPayment;
    @Expose
    @SerializedName("quantity")
    private int quantity;
    /**
     * Both flags stay false when their keys are absent, since Gson leaves missing fields at their
     * Java default.
     */
    @Expose
    @SerializedName("is_distance_unit_mile")
    private boolean isDistanceUnitMile;
    @Expose
    @SerializedName("is_store_pay_delivery_fees")
    private boolean isStorePayDeliveryFees;
    @SerializedName("total_service_price")
    private double totalServicePrice;
    @SerializedName("_id")
    private String id;
    @SerializedName("unique_id")
    private String uniqueId;

    public double getTotal() {
        return total;
    }

    public double getTotalCartPrice() {
        return totalCartPrice;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public double getTip_payment() {
        return tip_payment;
    }

    public double getUserPayPayment() {
        return userPayPayment;
    }

    public int getquantityt() {
        return quantity;
    }

    public boolean isDistanceUnitMile() {
        return isDistanceUnitMile;
    }

    public boolean isStorePayDeliveryFees() {
        return isStorePayDeliveryFees;
    }

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
