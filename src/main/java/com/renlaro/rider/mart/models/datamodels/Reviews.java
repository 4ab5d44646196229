/*
 * A plain holder of three strings, rate, text and date, with getters and setters and no JSON or
 * Parcel mapping, so the app fills it field by field.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

/**
 * One written review as the item page lists it.
 */
@Keep
public class Reviews {
    /**
     * Null until its setter runs.
     */
    private String reviewRate;
    private String reviewInfo;
    private String reviewDate;

    public String getReviewRate() {
        return reviewRate;
    }

    public String getReviewInfo() {
        return reviewInfo;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewRate(String reviewRate) {
        this.reviewRate = reviewRate;
    }

    public void setReviewInfo(String reviewInfo) {
        this.reviewInfo = reviewInfo;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }
}
