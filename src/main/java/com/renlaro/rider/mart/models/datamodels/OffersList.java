/*
 * Describes one promotional offer: its id, detail text, featured image, visibility flag, an
 * integer offer_for value, a category id and a redirect string. Gson maps the annotated fields by
 * their keys. The protected Parcel constructor is the only declared constructor, so the class has
 * no no-argument one.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class OffersList {
    /**
     * Bound to the JSON key id, not _id as in the other models here, so a payload that uses _id
     * leaves this field null.
     */
    @Expose
    @SerializedName("id")
    private String _id;

    @Expose
    @SerializedName("offer_detail")
    private String offer_detail;

    @Expose
    @SerializedName("featured_image")
    private String featured_image;

    @Expose
    @SerializedName("is_offer_visible")
    private boolean is_offer_visible;

    @Expose
    @SerializedName("offer_for")
    private int offer_for;

    @Expose
    @SerializedName("category_id")
    private String category_id;

    @Expose
    @SerializedName("redirect_to")
    private String redirect_to;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getOffer_detail() {
        return offer_detail;
    }

    public void setOffer_detail(String offer_detail) {
        this.offer_detail = offer_detail;
    }

    public boolean isIs_offer_visible() {
        return is_offer_visible;
    }

    public void setIs_offer_visible(boolean is_offer_visible) {
        this.is_offer_visible = is_offer_visible;
    }

    public int getOffer_for() {
        return offer_for;
    }

    public void setOffer_for(int offer_for) {
        this.offer_for = offer_for;
    }

    public String getRedirect_to() {
        return redirect_to;
    }

    public void setRedirect_to(String redirect_to) {
        this.redirect_to = redirect_to;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    /**
     * Reads in an order that differs from the field declarations: _id, offer_detail, offer_for as
     * an int, featured_image, category_id, is_offer_visible as a byte where nonzero means true,
     * then redirect_to. Whatever writes the parcel must follow exactly that sequence and those
     * types, or every later value is misread.
     */
    protected OffersList(Parcel in) {
        this._id = in.readString();
        this.offer_detail = in.readString();
        this.offer_for = in.readInt();
        this.featured_image = in.readString();
        this.category_id = in.readString();
        this.is_offer_visible = in.readByte() != 0;
        this.redirect_to = in.readString();
    }
}
