/*
 * Holds one brand entry: an integer id from the JSON key "_id" and its list of Eadvertises_detail
 * ads.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BestOfBrandItems {

    @Expose
    @SerializedName("_id")
    private int _id;

    private List<Eadvertises_detail> ads;

    public List<Eadvertises_detail> getAds() {
        return ads;
    }

    public int get_id() {
        return _id;
    }

    public void setAds(List<Eadvertises_detail> ads) {
        this.ads = ads;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
