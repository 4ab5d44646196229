/*
 * Turns rider API replies into values in SessionManager, lists for the screens and Trip objects,
 * and turns a Google geocoding reply into a map of address parts. Each public method first parses
 * the text through read, which gives null for null or malformed JSON, and all but parseGeocode
 * then require "success" to be true before reading further. isSuccess and isSettingsValid copy the
 * user and setting objects into the store. The list methods fill a list the caller passes in: some
 * clear it first and some only append. Server timestamps go through parseServerTime, which tries
 * the full date-time pattern before the date-only one.
 */
package com.renlaro.rider;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.renlaro.rider.ebirr.AppSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import core.AppServices;
import models.ContactItem;
import session.Driver;
import session.NotificationItem;
import session.PaymentMethod;
import session.SessionManager;
import session.Trip;
import util.AppLog;
import util.AppUtils;

/**
 * Reads the rider API's replies (JSON text): whether a request succeeded, the lists the screens show, and the
 * values kept in {@link SessionManager} (the signed-in user, the settings, the trip in progress). Also reads
 * Google geocoding replies. Every reply has "success"; a failed one has "error_code".
 */
public final class AddressParser {

    /**
     * Tag under which read logs a reply that is not valid JSON.
     */
    private static final String TAG = "AddressParser";

    /** Dates as the API writes them and as the screens compare them ("2024-03-21"). */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** The day of the month alone ("21"). */
    public static final SimpleDateFormat datePartFormat = new SimpleDateFormat("d", Locale.US);
    /** Month and year for showing ("March 2024"). */
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Hour and minute on the 24-hour clock, for example 14:05, used for trip and notification
     * times.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Server timestamps with no zone part, read in the device's default time zone. Because parse
     * stops after the seconds, trailing text such as milliseconds or a zone letter is ignored
     * rather than rejected.
     */
    private static final SimpleDateFormat SERVER_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Only static members are used, so no instance is ever made.
     */
    private AddressParser() {
    }

    /**
     * Whether the request succeeded. A reply that carries the user (sign-in, registration, profile update) stores
     * it as the signed-in user; a failed reply shows its error.
     */
    public static boolean isSuccess(String response, int requestCode) {
        // A null or malformed reply counts as failure, and no toast is shown for it.
        JSONObject reply = read(response);
        if (reply == null) {
            return false;
        }
        // optBoolean gives false when "success" is missing or not true, so that reply is treated
        // as failed.
        if (!reply.optBoolean("success")) {
            Context context = AppServices.getInstance().getApplication();
            // error_code wins over message. showErrorToast receives the code itself, not readable
            // text.
            if (reply.has("error_code")) {
                AppUtils.showErrorToast(reply.optString("error_code"), context);
            } else {
                AppUtils.showToast(reply.optString("message"), context);
            }
            return false;
        }
        // On success the user and setting objects are each optional, so either, both or neither
        // may be stored.
        JSONObject user = reply.optJSONObject("user");
        if (user != null) {
            storeUser(user);
        }
        JSONObject setting = reply.optJSONObject("setting");
        if (setting != null) {
            storeSettings(setting);
        }
        return true;
    }

    private static void storeUser(JSONObject user) {
        // Prefers user_id and falls back to _id. When both are missing, the stored id becomes an
        // empty string, not null.
        SessionManager.setUserId(user.optString("user_id", user.optString("_id")));
        // The token is replaced only when the reply has one, so a reply without it keeps the
        // current session token.
        if (user.has("token")) {
            SessionManager.setSessionToken(user.optString("token"));
        }
        SessionManager.setFirstName(user.optString("first_name"));
        SessionManager.setLastName(user.optString("last_name"));
        // Example: first_name "A" with last_name missing gives "A " and then "A" after trim.
        SessionManager.setUserName((user.optString("first_name") + " " + user.optString("last_name")).trim());
        // Stored as null when the key is absent, which clears any value kept from an earlier user.
        SessionManager.setLastNameSecondPart(user.has("last_name_second_part")
                ? user.optString("last_name_second_part") : null);
        SessionManager.setEmail(user.optString("email"));
        SessionManager.setPhone(user.optString("phone"));
        SessionManager.setCountryPhoneCode(user.optString("country_phone_code"));
        SessionManager.setUserCountryCode(user.optString("country_code"));
        SessionManager.setProfilePicture(user.optString("picture"));
        SessionManager.setReferralCode(user.optString("referral_code"));
        // Home fields change only when home_address is present. A missing home_latitude or
        // home_longitude is stored as 0.
        if (user.has("home_address")) {
            SessionManager.setHomeAddress(user.optString("home_address"));
            SessionManager.setHomeDisplayAddress(AppUtils.formatAddress(user.optString("home_address")));
            SessionManager.setHomeName(user.optString("home_name"));
            SessionManager.setHomeLatitude(user.optDouble("home_latitude", 0));
            SessionManager.setHomeLongitude(user.optDouble("home_longitude", 0));
        }
        // Same rule as for home: the work fields stay as they were unless work_address is present.
        if (user.has("work_address")) {
            SessionManager.setWorkAddress(user.optString("work_address"));
            SessionManager.setWorkDisplayAddress(AppUtils.formatAddress(user.optString("work_address")));
            SessionManager.setWorkName(user.optString("work_name"));
            SessionManager.setWorkLatitude(user.optDouble("work_latitude", 0));
            SessionManager.setWorkLongitude(user.optDouble("work_longitude", 0));
        }
        // The signed-in flag is set last, after every user field above has been written.
        SessionManager.setLoggedIn(true);
    }

    /** Whether the settings reply succeeded; its "setting" values are stored. */
    public static boolean isSettingsValid(String response) {
        // Unlike isSuccess, a failed reply here shows no toast and carries no user.
        JSONObject reply = read(response);
        if (reply == null || !reply.optBoolean("success")) {
            return false;
        }
        JSONObject setting = reply.optJSONObject("setting");
        if (setting != null) {
            storeSettings(setting);
        }
        return true;
    }

    /** Stores the server's settings: those of the settings reply, and those the sign-in reply carries. */
    private static void storeSettings(JSONObject setting) {
        // Every setting falls back to the value already stored, so a key missing from this reply
        // leaves that setting unchanged.
        SessionManager.setGoogleApiKey(setting.optString("google_api_key", SessionManager.getGoogleApiKey()));
        SessionManager.setSignUpEnabled(setting.optBoolean("sign_up_enabled", SessionManager.isSignUpEnabled()));
        SessionManager.setCallCenterNumber(setting.optString("call_center_number", SessionManager.getCallCenterNumber()));
        SessionManager.setCurrency(setting.optString("currency", SessionManager.getCurrency()));
        SessionManager.setCurrencySign(setting.optString("currency_sign", SessionManager.getCurrencySign()));
        SessionManager.setWalletCurrency(setting.optString("wallet_currency", SessionManager.getWalletCurrency()));
        SessionManager.setCurrencyRate(setting.optDouble("currency_rate", SessionManager.getCurrencyRate()));
        // optDouble returns a double, and the cast narrows the point and miles rates to the float
        // the store keeps.
        SessionManager.setPointRate((float) setting.optDouble("point_rate", SessionManager.getPointRate()));
        SessionManager.setMilesRate((float) setting.optDouble("miles_rate", SessionManager.getMilesRate()));
        SessionManager.setBonusPercentage(setting.optInt("bonus_percentage", SessionManager.getBonusPercentage()));
        // Menu data is stored as JSON text. If the key holds something other than an array or
        // object, optJSONArray or optJSONObject gives null, and the text stored is "null".
        if (setting.has("menu")) {
            SessionManager.setMenuJson(String.valueOf(setting.optJSONArray("menu")));
        }
        if (setting.has("menu_options")) {
            SessionManager.setMenuOptions(String.valueOf(setting.optJSONObject("menu_options")));
        }
        if (setting.has("payment_options")) {
            // Payment options are the one setting kept in AppSession rather than SessionManager.
            AppSession.setPaymentOptions(String.valueOf(setting.optJSONArray("payment_options")));
        }
        SessionManager.setAutocompleteType(setting.optInt("autocomplete_type", SessionManager.getAutocompleteType()));
        SessionManager.setSaveLocation(setting.optBoolean("save_location", SessionManager.shouldSaveLocation()));
        SessionManager.setAddressSplitEnabled(setting.optBoolean("address_split_enabled",
                SessionManager.isAddressSplitEnabled()));
        SessionManager.setDestinationLaterMode(setting.optInt("destination_later_mode",
                SessionManager.getDestinationLaterMode()));
        SessionManager.setServiceType(setting.optString("service_type", SessionManager.getServiceType()));
        SessionManager.setTripInfoEnabled(setting.optBoolean("trip_info_enabled", SessionManager.isTripInfoEnabled()));
        SessionManager.setBottomSheetEnabled(setting.optBoolean("bottom_sheet_enabled",
                SessionManager.isBottomSheetEnabled()));
        SessionManager.setCheckTripStatus(setting.optInt("check_trip_status", SessionManager.getCheckTripStatus()));
        SessionManager.setCashOutEnabled(setting.optBoolean("cash_out_enabled", SessionManager.isCashOutEnabled()));
        SessionManager.setTransferEnabled(setting.optBoolean("transfer_enabled", SessionManager.isTransferEnabled()));
        SessionManager.setTransferMode(setting.optInt("transfer_mode", SessionManager.getTransferMode()));
        SessionManager.setBundleExchangeEnabled(setting.optBoolean("bundle_exchange_enabled",
                SessionManager.isBundleExchangeEnabled()));
        SessionManager.setAirtimeExchangeType(setting.optInt("airtime_exchange_type",
                SessionManager.getAirtimeExchangeType()));
        SessionManager.setAirtimeMode(setting.optInt("airtime_mode", SessionManager.getAirtimeMode()));
        SessionManager.setCashAllowed(setting.optBoolean("cash_allowed", SessionManager.isCashAllowed()));
        SessionManager.setStoreCheckRequired(setting.optBoolean("store_check_required",
                SessionManager.isStoreCheckRequired()));
        SessionManager.setLoadImages(setting.optBoolean("load_images", SessionManager.shouldLoadImages()));
        SessionManager.setEstimatedTime(setting.optString("estimated_time", SessionManager.getEstimatedTime()));
    }

    /** Stores the trip the user is on (its id and state); false when the reply has no trip. */
    public static boolean parseTripStatus(String response) {
        // A failed or unreadable reply is handled the same way as a successful one without a trip.
        JSONObject reply = read(response);
        JSONObject trip = reply == null || !reply.optBoolean("success") ? null : reply.optJSONObject("trip");
        // The flag is written before the null check, so a reply with no trip resets it to 0.
        SessionManager.setOngoingTripFlag(trip == null ? 0 : trip.optInt("ongoing_trip_flag"));
        if (trip == null) {
            return false;
        }
        // The id falls back from trip_id to _id, and the address falls back from trip_address to
        // destination_address.
        SessionManager.setTripId(trip.optString("trip_id", trip.optString("_id")));
        SessionManager.setTripStatus(trip.optInt("trip_status"));
        SessionManager.setTripAddress(trip.optString("trip_address", trip.optString("destination_address")));
        SessionManager.setIsProviderAccepted(trip.optInt("is_provider_accepted"));
        SessionManager.setIsTripCompleted(trip.optInt("is_trip_completed"));
        // When the trip has no provider_id, the stored provider id is left as it was.
        if (trip.has("provider_id")) {
            SessionManager.setProviderId(trip.optString("provider_id"));
        }
        return true;
    }

    /** Stores the driver of the trip in progress. */
    public static boolean parseProviderInfo(String response) {
        JSONObject reply = read(response);
        // Needs a successful reply with a "provider" object; otherwise nothing is stored and the
        // result is false.
        JSONObject provider = reply == null || !reply.optBoolean("success") ? null : reply.optJSONObject("provider");
        if (provider == null) {
            return false;
        }
        SessionManager.setProviderId(provider.optString("provider_id", provider.optString("_id")));
        // First and last names are joined with a space and trimmed, so a missing part leaves no
        // stray space.
        SessionManager.setProviderName((provider.optString("first_name") + " " + provider.optString("last_name")).trim());
        SessionManager.setPlateNumber(provider.optString("plate_no"));
        SessionManager.setCarModel(provider.optString("car_model"));
        SessionManager.setCarColor(provider.optString("car_color"));
        SessionManager.setProviderPicture(provider.optString("picture"));
        // The optional trip object updates only the acceptance and completion flags, and each one
        // defaults to its stored value.
        JSONObject trip = reply.optJSONObject("trip");
        if (trip != null) {
            SessionManager.setIsProviderAccepted(trip.optInt("is_provider_accepted", SessionManager.getIsProviderAccepted()));
            SessionManager.setIsTripCompleted(trip.optInt("is_trip_completed", SessionManager.getIsTripCompleted()));
        }
        return true;
    }

    /** The rider's past trips ("trips"). */
    public static boolean parseTrips(String response, ArrayList<Trip> trips) {
        return parseTripList(response, "trips", trips);
    }

    /** The rider's scheduled trips ("scheduled_trips"). */
    public static boolean parseFutureTrips(String response, ArrayList<Trip> trips) {
        return parseTripList(response, "scheduled_trips", trips);
    }

    /**
     * The list is cleared only after the array is found, so a failed reply leaves the caller's
     * list as it was. Entries that are not objects are skipped.
     */
    private static boolean parseTripList(String response, String name, ArrayList<Trip> trips) {
        JSONArray list = list(response, name);
        if (list == null) {
            return false;
        }
        trips.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                // In list replies each entry carries its own nested provider, if it has one.
                trips.add(toTrip(item, item.optJSONObject("provider")));
            }
        }
        return true;
    }

    /** One past trip with its driver ("trip", "provider"), or null. */
    public static Trip parseTripDetail(String response) {
        JSONObject reply = read(response);
        JSONObject trip = reply == null || !reply.optBoolean("success") ? null : reply.optJSONObject("trip");
        // Here the provider sits beside "trip" at the top level of the reply, not inside it.
        return trip == null ? null : toTrip(trip, reply.optJSONObject("provider"));
    }

    private static Trip toTrip(JSONObject item, JSONObject provider) {
        Trip trip = new Trip();
        trip.setTripId(item.optString("trip_id", item.optString("_id")));
        trip.setTripNumber(item.optString("unique_id"));
        trip.setServiceType(item.optString("service_type"));
        trip.setSourceAddress(item.optString("source_address"));
        trip.setDestinationAddress(item.optString("destination_address"));
        // Locations are arrays with latitude first and longitude second. toLatLng gives null when
        // the array is missing or too short.
        trip.setSourceLatLng(toLatLng(item.optJSONArray("source_location")));
        trip.setDestinationLatLng(toLatLng(item.optJSONArray("destination_location")));
        // Prefers user_create_time and falls back to created_at; an empty string results when
        // neither is present.
        String created = item.optString("user_create_time", item.optString("created_at"));
        Date createdAt = parseServerTime(created);
        // If neither format can read the text, the raw text is kept as both date strings and the
        // time is empty. A text ending in T14:05:00 gives the time 14:05.
        trip.setTripDate(createdAt == null ? created : dateFormat.format(createdAt));
        trip.setCreatedDate(createdAt == null ? created : dateFormat.format(createdAt));
        trip.setCreatedTime(createdAt == null ? "" : TIME_FORMAT.format(createdAt));
        trip.setTotal(item.optDouble("total", 0));
        // A missing rate defaults to 1 so that amounts stay unscaled, and a missing total defaults
        // to 0.
        trip.setCurrencyRate(item.optDouble("currency_rate", 1));
        trip.setTotalTime(item.optString("total_time"));
        trip.setTotalDistance(item.optString("total_distance"));
        trip.setProviderId(item.optString("provider_id"));
        // Driver fields come from the separate provider object when one is given, and otherwise
        // from the trip item itself.
        JSONObject driver = provider != null ? provider : item;
        trip.setFirstName(driver.optString("first_name"));
        trip.setLastName(driver.optString("last_name"));
        trip.setCountryPhoneCode(driver.optString("country_phone_code"));
        trip.setPhone(driver.optString("phone"));
        trip.setPicture(driver.optString("picture"));
        trip.setMapImageUrl(item.optString("map_image"));
        // isNull is true for both a missing key and a JSON null, so either case gives null rather
        // than the text "null".
        trip.setRating(item.isNull("rating") ? null : item.optString("rating"));
        trip.setReview(item.optString("review"));
        trip.setIsProviderRated(item.optInt("is_provider_rated"));
        trip.setIsUserRated(item.optInt("is_user_rated"));
        trip.setIsReceiptAvailable(item.optInt("is_receipt_available"));
        trip.setTripStatus(item.optInt("trip_status"));
        trip.setOngoingTripFlag(item.optInt("ongoing_trip_flag"));
        trip.setTripAddress(item.optString("trip_address", item.optString("destination_address")));
        trip.setCurrency(item.optString("currency"));
        trip.setUnit(item.optInt("unit"));
        return trip;
    }

    /** The messages of the trip's chat ("chats"), each as the adapter reads it. */
    public static boolean parseChats(String response, ArrayList<JSONObject> chatMessages) {
        // Appends without clearing, so messages already in the caller's list stay. Each message is
        // kept as its raw JSONObject.
        JSONArray list = list(response, "chats");
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject message = list.optJSONObject(i);
            if (message != null) {
                chatMessages.add(message);
            }
        }
        return true;
    }

    /** The emergency contacts ("emergency_contact_data"). */
    public static boolean parseEmergencyContacts(String response, ArrayList<ContactItem> contacts) {
        JSONArray list = list(response, "emergency_contact_data");
        if (list == null) {
            return false;
        }
        // Cleared only after a successful reply that has the array.
        contacts.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                contacts.add(new ContactItem(item.optString("_id"), item.optString("name"), item.optString("phone"),
                        item.optInt("is_always_share_ride_detail") == 1 || item.optBoolean("is_always_share_ride_detail")));
            }
        }
        return true;
    }

    /** The rider's favourite drivers ("providers"). */
    public static boolean parseFavouriteDrivers(String response, ArrayList<Driver> drivers) {
        JSONArray list = list(response, "providers");
        if (list == null) {
            return false;
        }
        // Cleared only after a successful reply that has the array.
        drivers.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                Driver driver = new Driver();
                // Prefers provider_id and falls back to _id, the same as for the driver of a trip.
                driver.setProviderId(item.optString("provider_id", item.optString("_id")));
                driver.setName((item.optString("first_name") + " " + item.optString("last_name")).trim());
                driver.setPicture(item.optString("picture"));
                // Example: car_model "M", car_color "red" and no plate give "M red " and then "M
                // red" after trim. A missing middle part still leaves a double space inside.
                driver.setCarDetails((item.optString("car_model") + " " + item.optString("car_color") + " "
                        + item.optString("plate_no")).trim());
                drivers.add(driver);
            }
        }
        return true;
    }

    /** The rider's notifications ("notifications"), with date and time taken from "created_at". */
    public static boolean parseNotifications(String response, ArrayList<NotificationItem> notifications) {
        // Appends without clearing, the same as parseChats.
        JSONArray list = list(response, "notifications");
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                // A missing or unreadable created_at gives empty date and time strings rather than
                // skipping the item.
                Date createdAt = parseServerTime(item.optString("created_at"));
                notifications.add(new NotificationItem(item.optString("title"),
                        createdAt == null ? "" : dateFormat.format(createdAt),
                        createdAt == null ? "" : TIME_FORMAT.format(createdAt),
                        item.optString("message"), item.optString("image")));
            }
        }
        return true;
    }

    /** The payment methods the rider can choose ("payment_methods"). */
    public static boolean parsePaymentMethods(String response, ArrayList<PaymentMethod> paymentMethods) {
        JSONArray list = list(response, "payment_methods");
        if (list == null) {
            return false;
        }
        // Cleared only after a successful reply that has the array.
        paymentMethods.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                // Only the id, name and icon of each method are kept.
                paymentMethods.add(new PaymentMethod(item.optString("_id"), item.optString("name"),
                        item.optString("icon")));
            }
        }
        return true;
    }

    /**
     * The first result of a Google geocoding reply: "formatted_address", "lat", "lng", and the long name of each
     * address part by type ("locality", "country", "administrative_area_level_1", ...), plus "country_code" (the
     * country's short name). Null when there is no result.
     */
    public static HashMap<String, Object> parseGeocode(String response) {
        JSONObject reply = read(response);
        // Geocoding replies have no "success" key, so only the presence of results is checked.
        JSONArray results = reply == null ? null : reply.optJSONArray("results");
        // Only the first result is read. An empty or missing results array gives null.
        JSONObject first = results == null ? null : results.optJSONObject(0);
        if (first == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("formatted_address", first.optString("formatted_address"));
        // Coordinates sit under geometry.location. If either level is missing, lat and lng are
        // left out of the map.
        JSONObject location = first.optJSONObject("geometry") == null ? null
                : first.optJSONObject("geometry").optJSONObject("location");
        if (location != null) {
            // optDouble gives NaN when lat or lng is missing inside location.
            map.put("lat", location.optDouble("lat"));
            map.put("lng", location.optDouble("lng"));
        }
        JSONArray components = first.optJSONArray("address_components");
        // The loop conditions hold the null checks, so a missing components array or types array
        // simply ends that loop.
        for (int i = 0; components != null && i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            JSONArray types = component == null ? null : component.optJSONArray("types");
            for (int t = 0; types != null && t < types.length(); t++) {
                String type = types.optString(t);
                // The first component that names a type wins, and later components with the same
                // type do not overwrite it.
                if (!map.containsKey(type)) {
                    map.put(type, component.optString("long_name"));
                }
                if ("country".equals(type)) {
                    // Written for each country component, so unlike the long names the last one
                    // wins.
                    map.put("country_code", component.optString("short_name"));
                }
            }
        }
        return map;
    }

    /**
     * Null input and malformed JSON both give null. The parse error is logged, not thrown, so
     * callers only need a null check.
     */
    private static JSONObject read(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
            return null;
        }
    }

    /** The named list of a successful reply, or null. */
    private static JSONArray list(String response, String name) {
        JSONObject reply = read(response);
        // A successful reply without the named key, or with a value there that is not an array,
        // also gives null.
        return reply == null || !reply.optBoolean("success") ? null : reply.optJSONArray(name);
    }

    private static LatLng toLatLng(JSONArray point) {
        // Needs at least two entries, and any extra entries are ignored. An entry that is not
        // numeric becomes NaN.
        return point == null || point.length() < 2 ? null : new LatLng(point.optDouble(0), point.optDouble(1));
    }

    private static Date parseServerTime(String text) {
        // Null or empty text gives null without trying either pattern.
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // The full date-time pattern is tried first. Date-only text fails it and falls through
            // to dateFormat, which gives midnight of that day in the default time zone.
            return SERVER_FORMAT.parse(text);
        } catch (ParseException e) {
            try {
                return dateFormat.parse(text);
            } catch (ParseException ignored) {
                // Text neither pattern can read gives null, and callers then keep the raw text or
                // an empty string.
                return null;
            }
        }
    }
}
