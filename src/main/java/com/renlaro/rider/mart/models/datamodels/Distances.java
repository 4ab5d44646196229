package com.renlaro.rider.mart.models.datamodels;

import androidx.annotation.Keep;

import g9.a_2;
import g9.c_2;

/**
 * The doubles default to 0.0 when never set, so a zero here cannot be told apart from a missing
 * value.
 */
@Keep
public class Distances {
    @a_2
    @c_2("duration")
    private double duration;
    @a_2
    @c_2("durationText")
    private String durationText;
    @a_2
    @c_2("text")
    private String text;
    /**
     * The unit of value is not fixed by this class; text holds the matching string for display.
     */
    @a_2
    @c_2("value")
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
