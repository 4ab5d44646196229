/*
 * Wraps a featured-brand items reply: items decoded as FeaturedBrandtItems, a currency string, a
 * success flag and a numeric message code.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.FeaturedBrandtItems;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class FeaturedBrandItemsResponse {
    @Expose
    @SerializedName("message")
    private int message;
    /**
     * Boxed Boolean, so null rather than false when the key is missing; check before unboxing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("currency")
    private String currency;
    /**
     * Package-private and replaceable through setItems, which stores the given list reference as
     * is; null when the key is absent.
     */
    @Expose
    @SerializedName("items")
    List<FeaturedBrandtItems> items;

    public String getCurrency() {
        return currency;
    }

    public List<FeaturedBrandtItems> getItems() {
        return items;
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

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItems(List<FeaturedBrandtItems> items) {
        this.items = items;
    }
}
