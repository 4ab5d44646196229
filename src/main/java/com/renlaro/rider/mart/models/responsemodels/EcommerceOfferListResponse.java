/*
 * Decodes a page of offers together with the page count and the minimum and maximum price reported
 * by the server, plus a success flag and numeric message code.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class EcommerceOfferListResponse {

    @Expose
    @SerializedName("message")
    private int message;
    /**
     * Boxed Boolean, null when success is missing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("offers")
    ArrayList<ecommerce_offers_list> offers;

    /**
     * Primitive int, so a reply without pages reads as 0, which a caller cannot tell apart from an
     * explicit 0.
     */
    @Expose
    @SerializedName("pages")
    int pages;

    /**
     * Boxed Double, null when the key is absent; unboxing into a double without a check throws
     * NullPointerException. The same holds for min_price.
     */
    @Expose
    @SerializedName("max_price")
    Double max_price;

    @Expose
    @SerializedName("min_price")
    Double min_price;

    public Double getMax_price() {
        return max_price;
    }

    public Double getMin_price() {
        return min_price;
    }

    public int getPages() {
        return pages;
    }

    public ArrayList<ecommerce_offers_list> getOffers() {
        return offers;
    }

    public int getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setOffers(ArrayList<ecommerce_offers_list> offers) {
        this.offers = offers;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setMax_price(Double max_price) {
        this.max_price = max_price;
    }

    public void setMin_price(Double min_price) {
        this.min_price = min_price;
    }
}
