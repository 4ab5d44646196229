/*
 * Carries the server's answer about a single uploaded document: whether it is uploaded, its image
 * URL, expiry date string, unique code, and a success flag plus numeric error and message codes.
 * Gson sets the fields straight from the JSON keys. The two pairs of accessors for the uploaded
 * flag read and write that same field.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class DocumentResponse {
    @SerializedName("expired_date")
    private String expiredDate;
    @SerializedName("message")
    private int message;
    @Expose
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("is_document_uploaded")
    private boolean isDocumentUploaded;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("success")
    private boolean success;
    @SerializedName("image_url")
    private String imageUrl;

    public String getExpiredDate() {
        return expiredDate;
    }

    public int getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isDocumentUploaded() {
        return isDocumentUploaded;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDocumentUploaded(boolean documentUploaded) {
        isDocumentUploaded = documentUploaded;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsDocumentUploaded(boolean isDocumentUploaded) {
        this.isDocumentUploaded = isDocumentUploaded;
    }

    /**
     * Returns the same value as isDocumentUploaded(); either name can be used.
     */
    public boolean isIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
