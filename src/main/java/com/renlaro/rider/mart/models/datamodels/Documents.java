/*
 * Represents one document record mapped from JSON: its record and document ids, a unique code, the
 * owning user id, an expiry value, an image URL and a nested DocumentDetails object. Each value is
 * exposed through a plain getter and setter, and the class only stores what it is given.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other models here, these fields carry only the SerializedName annotation, without Expose.
 */
@Keep
public class Documents {

    /**
     * The JSON key _id lands in the field id, so getId returns the _id value.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("document_id")
    private String documentId;

    @SerializedName("unique_code")
    private String uniqueCode;

    @SerializedName("user_id")
    private String userId;

    /**
     * Kept as the raw string from JSON, so no date parsing or expiry check happens here, and
     * callers must parse it in whatever format the data arrives.
     */
    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("image_url")
    private String imageUrl;


    @SerializedName("document_details")
    private DocumentDetails documentDetails;


    public String getId() {
        return id;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDocumentDetails(DocumentDetails documentDetails) {
        this.documentDetails = documentDetails;
    }

    public DocumentDetails getDocumentDetails() {
        return documentDetails;
    }
}
