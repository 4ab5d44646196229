package util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import core.AppServices;
import session.DrawerItem;

/** The app's small shared helpers: the progress dialog, toasts, formats, checks. */
public final class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String[] SERVER_TIME_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"};

    private static ProgressDialog progressDialog;

    /**
     * Whether the next pick from a places suggestion list may take its coordinates from the
     * adapter (autocomplete type 1) or from the suggestion row (type 2); the screens re-arm them.
     */
    public static Boolean isAutocompleteTypeOne = Boolean.FALSE;
    public static Boolean isAutocompleteTypeTwo = Boolean.FALSE;

    private AppUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // ---- the progress dialog (one at a time)

    public static void showProgressDialog(Context context, String message, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        removeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.msg_loading) : message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        showProgressDialog(context, null, cancelable, null);
    }

    public static void removeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window of a finished activity is already gone
                    AppLog.handleException(TAG, e);
                }
            }
            progressDialog = null;
        }
    }

    /** Shows the progress dialog when show is true, removes it otherwise. */
    public static void toggleProgress(Context context, boolean show) {
        if (show) {
            showProgressDialog(context, false);
        } else {
            removeProgressDialog();
        }
    }

    // ---- toasts

    public static void showToast(String message, Context context) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the text for a server error code: the string error_code_CODE, or a general message with the code. */
    public static void showErrorToast(String errorCode, Context context) {
        if (context == null) {
            return;
        }
        int id = TextUtils.isEmpty(errorCode) ? 0
                : context.getResources().getIdentifier("error_code_" + errorCode, "string", context.getPackageName());
        showToast(id != 0 ? context.getString(id) : context.getString(R.string.services_error_code, errorCode), context);
    }

    public static void showErrorToast(int errorCode, Context context) {
        showErrorToast(String.valueOf(errorCode), context);
    }

    // ---- build and checks

    /** Whether this build is the alternate brand (its launcher icon and artwork). */
    public static boolean isAlternateBrand() {
        return AppServices.getInstance() != null
                && AppServices.getInstance().getApplication().getResources().getBoolean(R.bool.services_alternate_brand);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A name: letters (any script), with spaces, apostrophes, dots or hyphens between them. */
    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && name.matches("\\p{L}+([ '.\\-]\\p{L}+)*\\.?");
    }

    // ---- formats

    /** Two decimals with a dot ("12.50"), so the text also reads back as a number. */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** No decimals when whole ("120"), else up to two ("12.5"), so the text also reads back as a number. */
    public static String formatNumber(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** A rating with one decimal ("4.5"). */
    public static String formatRating(double rating) {
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(rating);
    }

    /** A number of minutes, whole ("45"); the caller adds the unit. */
    public static String formatMinutes(double minutes) {
        return new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US)).format(minutes);
    }

    /** The price level as currency signs, then the store's famous products ("$$ • Pizza, Burgers"). */
    public static String getPriceRatingAndTag(List<String> tags, int priceRating, String currency) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < priceRating; i++) {
            text.append(currency == null ? "" : currency);
        }
        if (tags != null && !tags.isEmpty()) {
            if (text.length() > 0) {
                text.append(" \u2022 ");
            }
            text.append(TextUtils.join(", ", tags));
        }
        return text.toString();
    }

    /** A day of the month with its ordinal ending ("1st", "22nd", "13th"). */
    public static String getDatePartText(Context context, int day) {
        int suffix;
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = R.string.services_ordinal_th;
        } else if (day % 10 == 1) {
            suffix = R.string.services_ordinal_st;
        } else if (day % 10 == 2) {
            suffix = R.string.services_ordinal_nd;
        } else if (day % 10 == 3) {
            suffix = R.string.services_ordinal_rd;
        } else {
            suffix = R.string.services_ordinal_th;
        }
        return day + context.getString(suffix);
    }

    /** The distance unit of a trip: 1 is kilometres, anything else miles. */
    public static String getUnitText(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.text_unit_km : R.string.text_miles).trim();
    }

    /** "Good morning" before noon, "Good afternoon" until 17:00, then "Good evening". */
    public static String getGreeting(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return context.getString(R.string.services_good_morning);
        } else if (hour < 17) {
            return context.getString(R.string.services_good_afternoon);
        }
        return context.getString(R.string.services_good_evening);
    }

    /**
     * A geocoded address for showing and storing: without a leading plus code ("8FVC9G8F+6W, ") and without
     * empty or doubled parts.
     */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : address.split(",")) {
            String trimmed = part.trim();
            if (parts.isEmpty()) {
                trimmed = trimmed.replaceFirst("^[23456789CFGHJMPQRVWX]{2,8}\\+[23456789CFGHJMPQRVWX]*\\s*", "");
            }
            if (!trimmed.isEmpty() && (parts.isEmpty() || !parts.get(parts.size() - 1).equals(trimmed))) {
                parts.add(trimmed);
            }
        }
        return TextUtils.join(", ", parts);
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- ids and time

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- maps and stores

    /** The great-circle distance in kilometres, or in miles when mile is true. */
    public static double getDistanceBetweenTwoLatLng(LatLng from, LatLng to, boolean mile) {
        double earthRadiusKm = 6371.0;
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = earthRadiusKm * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return mile ? km * 0.621371 : km;
    }

    /**
     * Whether a store is closed at the server's time (or, for a future order, at the chosen time), read in the
     * store's time zone against its opening hours; when closed, the result says when it opens again.
     */
    public static StoreClosedResult checkStoreClosed(Context context, List<StoreTime> storeTimes, String serverTime,
                                                     String timeZone, boolean isFutureOrder, Calendar futureTime) {
        TimeZone zone = TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
        Calendar at = Calendar.getInstance(zone);
        if (isFutureOrder && futureTime != null) {
            at.setTimeInMillis(futureTime.getTimeInMillis());
        } else {
            Date server = parseServerTime(serverTime);
            if (server != null) {
                at.setTime(server);
            }
        }
        if (storeTimes == null || storeTimes.isEmpty()) {
            return new StoreClosedResult(false, "");
        }
        int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        int today = at.get(Calendar.DAY_OF_WEEK) - 1;
        StoreTime day = findDay(storeTimes, today);
        if (day != null && day.isStoreOpen()) {
            if (day.isStoreOpenFullTime()) {
                return new StoreClosedResult(false, "");
            }
            int open = toMinutes(day.getStoreOpenTime());
            int close = toMinutes(day.getStoreCloseTime());
            boolean openNow = close > open ? minutes >= open && minutes < close : minutes >= open || minutes < close;
            if (openNow) {
                return new StoreClosedResult(false, "");
            }
            if (minutes < open) {
                return new StoreClosedResult(true, day.getStoreOpenTime());
            }
        }
        for (int i = 1; i <= 7; i++) {
            StoreTime next = findDay(storeTimes, (today + i) % 7);
            if (next != null && next.isStoreOpen()) {
                Calendar dayCal = (Calendar) at.clone();
                dayCal.add(Calendar.DAY_OF_YEAR, i);
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                dayFormat.setTimeZone(zone);
                String dayName = dayFormat.format(dayCal.getTime());
                String time = next.isStoreOpenFullTime() ? "00:00" : next.getStoreOpenTime();
                return new StoreClosedResult(true, dayName + " " + time);
            }
        }
        return new StoreClosedResult(true, "");
    }

    private static StoreTime findDay(List<StoreTime> storeTimes, int day) {
        for (StoreTime storeTime : storeTimes) {
            if (storeTime.getDay() == day) {
                return storeTime;
            }
        }
        return null;
    }

    private static int toMinutes(String time) {
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static Date parseServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return null;
        }
        for (String pattern : SERVER_TIME_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(serverTime);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    // ---- the side menu

    /**
     * Fills the side menu from the menu JSON the settings reply gave ([{"id","title","icon"}, ...]); an entry whose
     * id the menu options mark false ({"5": false}) is left out.
     */
    public static void loadDrawerItems(Context context, ArrayList<DrawerItem> drawerItems, String menuJson,
                                       String menuOptions) {
        try {
            JSONArray menu = new JSONArray(TextUtils.isEmpty(menuJson) ? "[]" : menuJson);
            JSONObject options = new JSONObject(TextUtils.isEmpty(menuOptions) ? "{}" : menuOptions);
            for (int i = 0; i < menu.length(); i++) {
                JSONObject item = menu.getJSONObject(i);
                String id = item.optString("id");
                if (options.optBoolean(id, true)) {
                    drawerItems.add(new DrawerItem(id, item.optString("title"), item.optString("icon")));
                }
            }
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
        }
    }
}
