/*
 * Payment method entry read from JSON, with a selection flag.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class payment_options {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("is_ussd")
    private int is_ussd;
    private boolean selected;

    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public int getIs_ussd() {
        return is_ussd;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
