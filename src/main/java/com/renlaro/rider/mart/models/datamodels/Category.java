/*
 * Holds one category parsed from JSON, plus an app-side selected value; the name can also be
 * replaced after parsing.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One mart category of the category list (CategoryListsResponse). selected is set by the app: 1 marks
 * the category shown.
 */
@Keep
public class Category {
    @Expose
    @SerializedName("_id")
    private String _id;
    @Expose
    @SerializedName("name")
    private String categoryName;
    @Expose
    @SerializedName("category_type")
    private int category_type;
    @Expose
    @SerializedName("category_delivery_id")
    private String category_delivery_id;
    /**
     * Not annotated like the fields above; the app sets it through setSelected, and it holds 0
     * unless set.
     */
    private int selected;

    public String get_id() {
        return _id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategory_type() {
        return category_type;
    }

    public String getCategory_delivery_id() {
        return category_delivery_id;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Lets the app overwrite the name that Gson read from the name key.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
