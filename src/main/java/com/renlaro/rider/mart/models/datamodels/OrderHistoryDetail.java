/*
 * Holds one order-history entry as Gson decodes it from JSON, with each private field bound to a
 * snake_case key through @SerializedName. It is a plain holder: getters return fields as stored
 * and setters replace them without checks, so the nested Cart and OrderPayment objects are shared,
 * not copied. It implements neither Parcelable nor Serializable, so it cannot be placed in an
 * Intent extra as an object and has no field-order contract to keep.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Stops the shrinker from stripping or renaming the fields Gson fills by reflection.
 */
@Keep
public class OrderHistoryDetail {
    /**
     * Gson sets only keys present in the JSON, so a missing key leaves numbers at 0, flags at
     * false and objects at null.
     */
    @SerializedName("total_order_price")
    private double totalOrderPrice;
    @SerializedName("is_schedule_order")
    private boolean isScheduleOrder;

    /**
     * Kept separate from orderStatusId; each comes from its own key, and this class does not
     * relate the two.
     */
    @SerializedName("order_status")
    private int orderStatus;

    @SerializedName("unique_code")
    private int uniqueCode;
    @SerializedName("_id")
    private String id;

    @SerializedName("admin_currency")
    private String adminCurrency;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("delivery_user_name")
    private String deliveryUserName;

    @SerializedName("order_payment_id")
    private String orderPaymentId;
    @SerializedName("delivery_user_phone")
    private String deliveryUserPhone;

    @SerializedName("order_status_id")
    private int orderStatusId;
    @SerializedName("is_user_rated_to_store")
    private boolean isUserRatedToStore;
    /**
     * Decoded by Gson as a nested OrderPayment object.
     */
    @SerializedName("order_payment_detail")
    private OrderPayment orderPaymentDetail;

    @SerializedName("promo_code")
    private String promoCode;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("is_user_rated_to_provider")
    private boolean isUserRatedToProvider;
    @SerializedName("user_type")
    private int userType;

    @SerializedName("provider_type")
    private int providerType;

    @SerializedName("order_type")
    private int orderType;

    @SerializedName("store_id")
    private String storeId;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("current_provider")
    private String currentProvider;
    @Expose
    @SerializedName("cart_detail")
    private Cart cartDetail;

    @SerializedName("store_notify")
    private int storeNotify;

    /**
     * Gson creates instances through this constructor and then assigns fields from the JSON.
     */
    public OrderHistoryDetail() {
    }

    public String getAdminCurrency() {
        return adminCurrency;
    }

    public Cart getCartDetail() {
        return cartDetail;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrentProvider() {
        return currentProvider;
    }

    public String getDeliveryUserName() {
        return deliveryUserName;
    }

    public String getDeliveryUserPhone() {
        return deliveryUserPhone;
    }

    public String getId() {
        return id;
    }

    public OrderPayment getOrderPaymentDetail() {
        return orderPaymentDetail;
    }

    public String getOrderPaymentId() {
        return orderPaymentId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderStatusId() {
        return orderStatusId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public int getProviderType() {
        return providerType;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getStoreNotify() {
        return storeNotify;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public int getUniqueCode() {
        return uniqueCode;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isIsScheduleOrder() {
        return isScheduleOrder;
    }

    /**
     * Returns false both when the JSON says false and when the key is absent, so callers cannot
     * tell the two cases apart.
     */
    public boolean isUserRatedToProvider() {
        return isUserRatedToProvider;
    }

    public boolean isUserRatedToStore() {
        return isUserRatedToStore;
    }

    public void setAdminCurrency(String adminCurrency) {
        this.adminCurrency = adminCurrency;
    }

    public void setCartDetail(Cart cartDetail) {
        this.cartDetail = cartDetail;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentProvider(String currentProvider) {
        this.currentProvider = currentProvider;
    }

    public void setDeliveryUserName(String deliveryUserName) {
        this.deliveryUserName = deliveryUserName;
    }

    public void setDeliveryUserPhone(String deliveryUserPhone) {
        this.deliveryUserPhone = deliveryUserPhone;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Pairs with isIsScheduleOrder and writes the same field.
     */
    public void setIsScheduleOrder(boolean isScheduleOrder) {
        this.isScheduleOrder = isScheduleOrder;
    }

    public void setOrderPaymentDetail(OrderPayment orderPaymentDetail) {
        this.orderPaymentDetail = orderPaymentDetail;
    }

    public void setOrderPaymentId(String orderPaymentId) {
        this.orderPaymentId = orderPaymentId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusId(int orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreNotify(int storeNotify) {
        this.storeNotify = storeNotify;
    }

    public void setTotalOrderPrice(double totalOrderPrice) {
        this.totalOrderPrice = totalOrderPrice;
    }

    public void setUniqueCode(int uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Assigns the is-prefixed field directly because the parameter name differs.
     */
    public void setUserRatedToProvider(boolean userRatedToProvider) {
        isUserRatedToProvider = userRatedToProvider;
    }

    public void setUserRatedToStore(boolean userRatedToStore) {
        isUserRatedToStore = userRatedToStore;
    }

    /**
     * Stores any int as given; its meaning is not defined here.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }
}
