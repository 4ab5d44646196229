/*
 * Fixed once built: three strings set in the constructor, with no setters; price is text, so any
 * number formatting is done before it is passed in.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

@Keep
public class Invoice {
    private String title;
    private String subTitle;
    private String price;

    public Invoice(String title, String subTitle, String price) {
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPrice() {
        return price;
    }
}
