/*
 * Carries four JSON-mapped values: the numbers duration and value, and the strings durationText
 * and text. All are stored as given, with no conversion between the numbers and the strings.
 */
package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Distances {
    /**
     * Declared double, so a whole-number JSON value such as 120 reads back as 120.0, and setting
     * it does not recompute durationText or text.
     */
    @Expose
    @SerializedName("duration")
    private double duration;
    @Expose
    @SerializedName("durationText")
    private String durationText;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("value")
    private double value;

    public double getDuration() {
        return duration;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getText() {
        return text;
    }

    public double getValue() {
        return value;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
