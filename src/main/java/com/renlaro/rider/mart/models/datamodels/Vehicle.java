/*
 * Holds one vehicle record as Gson reads it, mapping snake_case JSON keys such as vehicle_name or
 * _id onto camelCase fields through @SerializedName. The class has plain getters and setters and
 * no logic of its own.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Vehicle {
    /**
     * Elements are typed Object, so Gson fills them with its default types: strings as String,
     * numbers as Double, and nested objects as maps. Callers must cast them.
     */
    @SerializedName("delivery_type")
    private List<Object> deliveryType;
    @SerializedName("delivery_type_id")
    private List<Object> deliveryTypeId;
    @SerializedName("description")
    private String description;
    @SerializedName("_id")
    private String id;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * If the JSON has no is_business key this stays false, and a missing unique_id leaves uniqueId
     * at 0.
     */
    @SerializedName("is_business")
    private boolean isBusiness;
    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("vehicle_name")
    private String vehicleName;
    /**
     * Timestamps stay raw strings, and no date parsing happens in this class.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public List<Object> getDeliveryType() {
        return deliveryType;
    }

    public List<Object> getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    /**
     * The is prefix is added in front of a field that is already named isBusiness.
     */
    public boolean isIsBusiness() {
        return isBusiness;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeliveryType(List<Object> deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeliveryTypeId(List<Object> deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsBusiness(boolean isBusiness) {
        this.isBusiness = isBusiness;
    }

    public void setMapPinImageUrl(String mapPinImageUrl) {
        this.mapPinImageUrl = mapPinImageUrl;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

}
