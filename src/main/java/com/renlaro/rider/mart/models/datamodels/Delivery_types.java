/*
 * Holds one delivery type entry as a plain mutable bean: an id string, a name, an image reference,
 * a type string, an integer unique id and a selection flag. Each value is read and written through
 * its own getter and setter, with no validation or derived values.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

@Keep
public class Delivery_types{

    private String _id;
    private String deliveries_name;
    private String featured_image;
    private String type;
    private int unique_id;
    /**
     * Defaults to false until setIs_selected is called, since nothing else in the class changes
     * it.
     */
    private boolean is_selected;

    public String getDeliveries_name() {
        return deliveries_name;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public String getType() {
        return type;
    }

    public int getUnique_id() {
        return unique_id;
    }

    public String get_id() {
        return _id;
    }

    public boolean isIs_selected() {
        return is_selected;
    }

    public void setDeliveries_name(String deliveries_name) {
        this.deliveries_name = deliveries_name;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
