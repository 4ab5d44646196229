/*
 * Builds three NumberPicker wheels side by side in code. The day wheel holds offsets from the
 * minimum date, each labelled with its day, and the hour and minute wheels hold clock values.
 * setMinDate and setMaxDate rebuild the day labels through updateDays. getDate adds the day offset
 * to the minimum date and then applies the wheels' hour and minute.
 */
package com.renlaro.rider.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One picker for a day and a time of day: three wheels (day, hour, minute), the days running
 * from the minimum date to the maximum date. It starts on the minimum date's day and hour.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /**
     * With no maximum date, the day wheel offers the minimum date's day and the seven days after
     * it, eight entries in all.
     */
    private static final int DEFAULT_DAYS = 7;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
    private Date minDate;
    private Date maxDate;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The 2:1:1 weights give the day wheel half the width.
        dayPicker = addPicker(2f);
        hourPicker = addPicker(1f);
        minutePicker = addPicker(1f);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        // Starts at the current moment. maxDate is still null here, so the default span applies.
        setMinDate(new Date());
    }

    private NumberPicker addPicker(float weight) {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps each wheel's inner text field from taking focus, so values change by scrolling
        // rather than by typing.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /**
     * The date must not be null. The day wheel keeps its offset, so the chosen day moves along
     * with the new minimum.
     */
    public void setMinDate(Date date) {
        this.minDate = date;
        updateDays();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setMaxDate(Date date) {
        this.maxDate = date;
        updateDays();
    }

    /** The chosen day at the chosen hour and minute. */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        // Example: minimum Mon 14:37:22 with day 2, hour 9 and minute 5 gives Wed 09:05:00.000.
        calendar.add(Calendar.DATE, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void updateDays() {
        int days = DEFAULT_DAYS;
        if (maxDate != null) {
            // Counts the calendar days between the two local midnights; rounding absorbs a 23- or
            // 25-hour day around a clock change. Example: minimum Mon 14:00 and maximum Thu 09:00
            // give 3, so four labels from Mon to Thu. A maximum before the minimum gives 0 and a
            // single label.
            days = (int) Math.max(0, Math.round((startOfDay(maxDate) - startOfDay(minDate)) / (24d * 60 * 60 * 1000)));
        }
        String[] labels = new String[days + 1];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(minDate);
        for (int i = 0; i <= days; i++) {
            labels[i] = dayFormat.format(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        // Keeps the current choice unless it lies past the new last day.
        int value = Math.min(dayPicker.getValue(), days);
        // Clearing the old labels first lets the range grow past the old array's length without
        // the wheel reading beyond it.
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setValue(value);
    }

    /**
     * Local midnight of the date's day, in milliseconds.
     */
    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
