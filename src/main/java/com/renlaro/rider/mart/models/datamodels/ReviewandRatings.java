/*
 * Carries one rating entry, rate, rate date and review text, all kept as strings from JSON, and
 * passes it through a Parcel.
 */
package com.renlaro.rider.mart.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ReviewandRatings implements Parcelable {
    @Expose
    @SerializedName("rate")
    private String rate;
    /**
     * This key is camel case rateDate, unlike the snake case keys used by the other models here.
     */
    @Expose
    @SerializedName("rateDate")
    private String rateDate;
    @Expose
    @SerializedName("review")
    private String review;

    protected ReviewandRatings(Parcel in) {
        // Three strings are read in the order written: rate, rateDate, review; since all share a
        // type, a mismatch would not fail but would put text in the wrong field.
        rate = in.readString();
        rateDate = in.readString();
        review = in.readString();
    }

    public static final Creator<ReviewandRatings> CREATOR = new Creator<ReviewandRatings>() {
        @Override
        public ReviewandRatings createFromParcel(Parcel in) {
            return new ReviewandRatings(in);
        }

        @Override
        public ReviewandRatings[] newArray(int size) {
            return new ReviewandRatings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rate);
        dest.writeString(rateDate);
        dest.writeString(review);
    }

    public String getRate() {
        return rate;
    }

    public String getRateDate() {
        return rateDate;
    }

    public String getReview() {
        return review;
    }
}
