package helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date and time chosen for a scheduled order, in the store's time zone. The date can be
 * today or a later day; until the user picks a date or a time its text is empty.
 */
public class ScheduleHelper {

    /** Told the schedule after a date was picked. */
    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }

    /** Told the schedule after a time was picked. */
    public interface OnTimeSelectedListener {
        void onTimeSelected(Calendar calendar);
    }

    private final TimeZone timeZone;
    private final Calendar calendar;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    private boolean dateChosen;
    private boolean timeChosen;

    /**
     * @param timeZoneId the store's time zone ("Africa/Addis_Ababa"); the device's when empty
     */
    public ScheduleHelper(String timeZoneId) {
        timeZone = TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
        calendar = Calendar.getInstance(timeZone);
        dateFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);
    }

    public Calendar getScheduleCalendar() {
        return calendar;
    }

    /** The chosen date as text, or "" before one was picked. */
    public String getScheduleDate() {
        return dateChosen ? dateFormat.format(calendar.getTime()) : "";
    }

    /** The chosen time as text, or "" before one was picked. */
    public String getScheduleTime() {
        return timeChosen ? timeFormat.format(calendar.getTime()) : "";
    }

    public void openDatePicker(Activity activity, final OnDateSelectedListener listener) {
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            dateChosen = true;
            listener.onDateSelected(calendar);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar today = Calendar.getInstance(timeZone);
        dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
        dialog.show();
    }

    public void openTimePicker(Activity activity, final OnTimeSelectedListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(activity, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            timeChosen = true;
            listener.onTimeSelected(calendar);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }
}
