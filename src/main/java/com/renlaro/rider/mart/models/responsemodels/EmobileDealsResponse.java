/*
 * Wraps a deals reply: items decoded as EmobileDeals in an ArrayList, a currency string, a success
 * flag and a numeric message code, all marked @Expose.
 */
package com.renlaro.rider.mart.models.responsemodels;

import androidx.annotation.Keep;

import com.renlaro.rider.mart.models.datamodels.EmobileDeals;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class EmobileDealsResponse {
    @Expose
    @SerializedName("message")
    private int message;
    /**
     * Boxed Boolean: a missing key leaves it null, so test for null before unboxing.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * Package-private, so code in this package can read it directly; null when the key is absent.
     */
    @Expose
    @SerializedName("items")
    ArrayList<EmobileDeals> items;

    public String getCurrency() {
        return currency;
    }

    public ArrayList<EmobileDeals> getItems() {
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

    public void setItems(ArrayList<EmobileDeals> items) {
        this.items = items;
    }
}
