/*
 * Decodes an invoice reply: the store and service entries, vehicles, order payments, tip choices
 * and payment options. It also carries currency, timezone, total distance, minimum order price,
 * gateway name, a referral flag, a success flag, and numeric error and message codes. Gson writes
 * each field straight from its JSON key, so setters are not involved in parsing. The getters hand
 * back the stored list objects themselves.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.datamodels.payment_options;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class InvoiceResponse {

    @Expose
    @SerializedName("error_code")
    private int errorCode;

    @Expose
    @SerializedName("message")
    private int message;

    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * Timezone arrives as a plain string; nothing here converts it.
     */
    @Expose
    @SerializedName("timezone")
    private String timezone;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * Primitive boolean, false when the key is missing.
     */
    @Expose
    @SerializedName("is_order_refer")
    private boolean is_order_refer;

    /**
     * store is a list even though its name is singular; null when absent.
     */
    @Expose
    @SerializedName("store")
    private ArrayList<Store> store;

    @Expose
    @SerializedName("service")
    private ArrayList<Service> service;

    @SerializedName("vehicles")
    private List<Vehicle> vehicleList;

    @Expose
    @SerializedName("order_payment")
    private ArrayList<OrderPayment> orderPayment;

    private ArrayList<payment_options> payment_options;

    /**
     * The JSON key tips_list lands in a field named tip_payemnts, which the getter and setter
     * reuse.
     */
    @Expose
    @SerializedName("tips_list")
    private ArrayList<TipPayemnts> tip_payemnts;

    @Expose
    @SerializedName("server_time")
    private String serverTime;

    private ArrayList<PaymentOptions> payments;

    /**
     * Primitive double: absent keys leave total_distance and minOrderPrice at 0.0.
     */
    @SerializedName("total_distance")
    private double total_distance;

    @SerializedName("min_order_price")
    private double minOrderPrice;

    /**
     * The key payment_gateway_name maps to a field called payment, exposed as getPayment and
     * setPayment.
     */
    @SerializedName("payment_gateway_name")
    private String payment;

    public int getErrorCode() {
        return errorCode;
    }

    public int getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isIs_order_refer() {
        return is_order_refer;
    }

    public ArrayList<Store> getStore() {
        return store;
    }

    public ArrayList<Service> getService() {
        return service;
    }

    public List<Vehicle> getVehicleList() {
        return vehicleList;
    }

    public ArrayList<OrderPayment> getOrderPayment() {
        return orderPayment;
    }

    public ArrayList<payment_options> getPayment_options() {
        return payment_options;
    }

    public ArrayList<TipPayemnts> getTip_payemnts() {
        return tip_payemnts;
    }

    public String getServerTime() {
        return serverTime;
    }

    public ArrayList<PaymentOptions> getPayments() {
        return payments;
    }

    /**
     * The accessor name differs from the field total_distance but returns the same value.
     */
    public double getTotalDistance() {
        return total_distance;
    }

    public double getMinOrderPrice() {
        return minOrderPrice;
    }

    public String getPayment() {
        return payment;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setCurrency(String currency) {
        this.currency = "$";
    }

    public void setIs_order_refer(boolean is_order_refer) {
        this.is_order_refer = is_order_refer;
    }

    public void setStore(ArrayList<Store> store) {
        this.store = store;
    }

    public void setService(ArrayList<Service> service) {
        this.service = service;
    }

    public void setVehicleList(List<Vehicle> vehicleList) {
        this.vehicleList = vehicleList;
    }

    public void setOrderPayment(ArrayList<OrderPayment> orderPayment) {
        this.orderPayment = orderPayment;
    }

    public void setPayment_options(ArrayList<payment_options> payment_options) {
        this.payment_options = payment_options;
    }

    public void setTip_payemnts(ArrayList<TipPayemnts> tip_payemnts) {
        this.tip_payemnts = tip_payemnts;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setPayments(ArrayList<PaymentOptions> payments) {
        this.payments = payments;
    }

    public void setTotalDistance(double total_distance) {
        this.total_distance = total_distance;
    }

    public void setMinOrderPrice(double minOrderPrice) {
        this.minOrderPrice = minOrderPrice;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

}
