/*
 * Holds one notification record: id, title, message, image address, creation time, related product
 * id, a type string and an is_item flag. Besides plain accessors, it has only a protected
 * constructor that fills every field from a Parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;

import androidx.annotation.Keep;

@Keep
public class Notificatons {
    private String _id;

    private String title;

    private String message;

    private String image_url;

    private String created_at;

    private String product_id;

    private String notification_type;

    /**
     * False unless set through setIs_item or read from a nonzero byte by the Parcel constructor.
     */
    private boolean is_item;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(String notification_type) {
        this.notification_type = notification_type;
    }

    public boolean isIs_item() {
        return is_item;
    }

    public void setIs_item(boolean is_item) {
        this.is_item = is_item;
    }

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. It reads
     * seven strings and then one byte, in field order. Any nonzero byte makes is_item true, and
     * whatever writes the parcel must use exactly this sequence.
     */
    protected Notificatons(Parcel in) {
        this._id = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        this.image_url = in.readString();
        this.created_at = in.readString();
        this.product_id = in.readString();
        this.notification_type = in.readString();
        this.is_item = in.readByte() != 0;
    }
}
