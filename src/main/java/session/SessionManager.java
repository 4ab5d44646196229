/*
 * Keeps all persistent app state as key-value pairs in one private SharedPreferences file. Each
 * getter reads its key afresh and each setter writes it with apply, so screens share values
 * without any cached copy. The file is reached through AppServices when it has an instance, and
 * otherwise through the application context captured by the first getInstance(Context) call; one
 * of these must be available before the first read or write. Doubles and map points are stored as
 * strings and other values in their own preference types, so each key must always be read with the
 * type it was written with.
 */
package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

import core.AppServices;

/**
 * The app's one settings and user store: the signed-in user, the app settings, the trip in progress, the places
 * of a ride or delivery and the mart's cart state, kept in the application's SharedPreferences. Every member is
 * static; {@link #getInstance(Context)} hands out the instance for callers that hold it in a field.
 */
public final class SessionManager {

    /**
     * This is the file name on the device. Changing it starts an empty store, and every value
     * saved under the old name is lost to the app.
     */
    private static final String PREFS_NAME = "rider_session";
    /**
     * Latitude and longitude are stored as separate strings through writeDouble, and
     * getCurrentLatLng returns a point only when both are present.
     */
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    /**
     * These key strings are what is actually saved. Renaming one makes existing installs lose that
     * value, which then reads back as the getter's default.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_MART_USER_ID = "mart_user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_LAST_NAME_SECOND_PART = "last_name_second_part";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String KEY_USER_COUNTRY_CODE = "user_country_code";
    private static final String KEY_PROFILE_PICTURE = "profile_picture";
    private static final String KEY_REFERRAL_CODE = "referral_code";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_PENDING_FLAG = "pending_flag";
    private static final String KEY_PROFILE_TUTORIAL_PENDING = "profile_tutorial_pending";
    private static final String KEY_GOOGLE_API_KEY = "google_api_key";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_SIGN_UP_ENABLED = "sign_up_enabled";
    private static final String KEY_CALL_CENTER_NUMBER = "call_center_number";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_CURRENCY_SIGN = "currency_sign";
    private static final String KEY_WALLET_CURRENCY = "wallet_currency";
    /**
     * The currency rate is written as a string by writeDouble, while point and miles rates are
     * written with putFloat. Reading a key with the other type throws ClassCastException.
     */
    private static final String KEY_CURRENCY_RATE = "currency_rate";
    private static final String KEY_POINT_RATE = "point_rate";
    private static final String KEY_MILES_RATE = "miles_rate";
    private static final String KEY_BONUS_PERCENTAGE = "bonus_percentage";
    private static final String KEY_MENU_JSON = "menu_json";
    private static final String KEY_MENU_OPTIONS = "menu_options";
    private static final String KEY_AUTOCOMPLETE_TYPE = "autocomplete_type";
    private static final String KEY_SAVE_LOCATION = "save_location";
    private static final String KEY_ADDRESS_SPLIT_ENABLED = "address_split_enabled";
    private static final String KEY_DESTINATION_LATER_MODE = "destination_later_mode";
    private static final String KEY_SERVICE_TYPE = "service_type";
    private static final String KEY_TRIP_INFO_ENABLED = "trip_info_enabled";
    private static final String KEY_BOTTOM_SHEET_ENABLED = "bottom_sheet_enabled";
    private static final String KEY_CHECK_TRIP_STATUS = "check_trip_status";
    private static final String KEY_CASH_OUT_ENABLED = "cash_out_enabled";
    private static final String KEY_TRANSFER_ENABLED = "transfer_enabled";
    private static final String KEY_TRANSFER_MODE = "transfer_mode";
    private static final String KEY_BUNDLE_EXCHANGE_ENABLED = "bundle_exchange_enabled";
    private static final String KEY_AIRTIME_EXCHANGE_TYPE = "airtime_exchange_type";
    private static final String KEY_AIRTIME_MODE = "airtime_mode";
    private static final String KEY_CASH_ALLOWED = "cash_allowed";
    private static final String KEY_STORE_CHECK_REQUIRED = "store_check_required";
    private static final String KEY_LOAD_IMAGES = "load_images";
    private static final String KEY_ESTIMATED_TIME = "estimated_time";
    private static final String KEY_PUSH_SOUND = "push_sound";
    private static final String KEY_DRIVER_ARRIVED_SOUND = "driver_arrived_sound";
    private static final String KEY_TRIP_STATUS_SOUND = "trip_status_sound";
    private static final String KEY_TRIP_ID = "trip_id";
    private static final String KEY_PROVIDER_ID = "provider_id";
    private static final String KEY_PROVIDER_NAME = "provider_name";
    private static final String KEY_PLATE_NUMBER = "plate_number";
    private static final String KEY_CAR_MODEL = "car_model";
    private static final String KEY_CAR_COLOR = "car_color";
    private static final String KEY_PROVIDER_PICTURE = "provider_picture";
    private static final String KEY_IS_PROVIDER_ACCEPTED = "is_provider_accepted";
    private static final String KEY_IS_TRIP_COMPLETED = "is_trip_completed";
    private static final String KEY_ONGOING_TRIP_FLAG = "ongoing_trip_flag";
    /**
     * Holds the numeric status codes listed on getTripStatus, as an int.
     */
    private static final String KEY_TRIP_STATUS = "trip_status";
    private static final String KEY_TRIP_ADDRESS = "trip_address";
    private static final String KEY_SELECTED_PROVIDER_ID = "selected_provider_id";
    private static final String KEY_CHAT_ACTIVE = "chat_active";
    private static final String KEY_FROM_PAGE = "from_page";
    private static final String KEY_CURRENT_PAGE = "current_page";
    private static final String KEY_LAST_PAGE = "last_page";
    private static final String KEY_FROM_PROMOTIONS = "from_promotions";
    private static final String KEY_NOTIFICATION_PERMISSION_REQUESTED = "notification_permission_requested";
    private static final String KEY_LOTTERY_REQUESTED = "lottery_requested";
    private static final String KEY_SCAN_VOUCHER_FLAG = "scan_voucher_flag";
    private static final String KEY_PROMOTION_TYPE = "promotion_type";
    private static final String KEY_POINT_VALUE = "point_value";
    private static final String KEY_HAS_PROMO = "has_promo";
    private static final String KEY_IS_REFERRAL = "is_referral";
    private static final String KEY_REFERRAL_TOKEN = "referral_token";
    private static final String KEY_PENDING_REFERRAL = "pending_referral";
    private static final String KEY_ATM_SAVED = "atm_saved";
    private static final String KEY_ATM_NUMBER = "atm_number";
    private static final String KEY_PICKUP_ADDRESS = "pickup_address";
    private static final String KEY_PICKUP_DISPLAY_ADDRESS = "pickup_display_address";
    /**
     * The pickup, destination, stop, selected and delivery points are saved as one
     * "latitude,longitude" string each, through writeLatLng.
     */
    private static final String KEY_PICKUP = "pickup";
    private static final String KEY_DESTINATION_ADDRESS = "destination_address";
    private static final String KEY_DESTINATION_DISPLAY_ADDRESS = "destination_display_address";
    private static final String KEY_DESTINATION_NAME = "destination_name";
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_STOP1_ADDRESS = "stop1_address";
    private static final String KEY_STOP1_DISPLAY_ADDRESS = "stop1_display_address";
    private static final String KEY_STOP1 = "stop1";
    private static final String KEY_STOP2_ADDRESS = "stop2_address";
    private static final String KEY_STOP2_DISPLAY_ADDRESS = "stop2_display_address";
    private static final String KEY_STOP2 = "stop2";
    private static final String KEY_HOME_ADDRESS = "home_address";
    private static final String KEY_HOME_DISPLAY_ADDRESS = "home_display_address";
    private static final String KEY_HOME_NAME = "home_name";
    /**
     * Home and work coordinates are stored as separate double strings, not as a combined point, so
     * they are read with readDouble.
     */
    private static final String KEY_HOME_LATITUDE = "home_latitude";
    private static final String KEY_HOME_LONGITUDE = "home_longitude";
    private static final String KEY_WORK_ADDRESS = "work_address";
    private static final String KEY_WORK_DISPLAY_ADDRESS = "work_display_address";
    private static final String KEY_WORK_NAME = "work_name";
    private static final String KEY_WORK_LATITUDE = "work_latitude";
    private static final String KEY_WORK_LONGITUDE = "work_longitude";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_ADDRESS_TEXT = "address_text";
    /**
     * Stores the point given to setLatLng. TripScreen writes the device's position here on every
     * location fix.
     */
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_DELIVERY = "delivery";
    private static final String KEY_CITY = "city";
    private static final String KEY_CITY_NAME = "city_name";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_COUNTRY_NAME = "country_name";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_ADMIN_AREA = "admin_area";
    private static final String KEY_SUB_ADMIN_CITY = "sub_admin_city";
    private static final String KEY_STATE_NAME = "state_name";
    private static final String KEY_CART_UNIQUE_TOKEN = "cart_unique_token";
    /**
     * Cart count is saved as a string even though setCartCount takes an int, so it must be read
     * with getString.
     */
    private static final String KEY_CART_COUNT = "cart_count";
    private static final String KEY_CART_FILLED = "cart_filled";
    private static final String KEY_CART_UPDATED = "cart_updated";
    private static final String KEY_LAST_ORDER_TIME = "last_order_time";
    private static final String KEY_PAYMENT_OPTIONS_JSON = "payment_options_json";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_STORE_NAME = "store_name";
    private static final String KEY_STORE_IMAGE_URL = "store_image_url";
    private static final String KEY_TAKING_SCHEDULE_ORDER = "taking_schedule_order";
    private static final String KEY_SCHEDULE_TIME = "schedule_time";
    private static final String KEY_ORDER_DATE = "order_date";
    private static final String KEY_ORDER_CREATE_TIME = "order_create_time";
    private static final String KEY_DELIVERY_TYPE = "delivery_type";
    private static final String KEY_FOOD_STORE = "food_store";
    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_PRICE = "price";
    private static final String KEY_OLD_PRICE = "old_price";

    /**
     * Created eagerly and holds no state, so getInstance can hand it out before any context is
     * known.
     */
    private static final SessionManager INSTANCE = new SessionManager();
    /**
     * Holds only an application context, captured once, so no activity is kept alive by this
     * field.
     */
    private static Context context;

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private SessionManager() {
    }

    /**
     * Captures no context. Reads and writes made after this call alone work only if AppServices is
     * running or an earlier getInstance(Context) stored a context.
     */
    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public static SessionManager getInstance(Context ctx) {
        // Only the first non-null context is kept; later calls with other contexts change nothing.
        // A null ctx is ignored.
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        // The AppServices application is preferred whenever it exists, and the captured context is
        // only the fallback. Both name the same file, so the values are the same either way.
        Context app = AppServices.getInstance() != null ? AppServices.getInstance().getApplication() : context;
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a new editor. A setter's single apply is one write, and chained removes, as
     * in clearDestination, land together in one apply.
     */
    private static SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    private static double readDouble(String key, double defaultValue) {
        // A missing key returns the default, for example 1 for the currency rate. A stored "9.03"
        // returns 9.03, and a string that is not a number makes parseDouble throw
        // NumberFormatException.
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    private static void writeDouble(String key, double value) {
        // String.valueOf keeps the double's full precision, which putFloat would cut to about
        // seven significant digits. Coordinates such as 38.763611 keep all their digits this way.
        edit().putString(key, String.valueOf(value)).apply();
    }

    /** A stored point, or null when none is stored. */
    private static LatLng readLatLng(String key) {
        // A point saved as "9.03,38.74" splits into "9.03" and "38.74" and comes back as
        // LatLng(9.03, 38.74).
        String value = prefs().getString(key, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private static void writeLatLng(String key, LatLng latLng) {
        // A null point removes the key, so the next read returns null and not a stale point.
        if (latLng == null) {
            edit().remove(key).apply();
        } else {
            // Concatenating a double uses Double.toString, which always writes '.' as the decimal
            // separator, so the single comma stays the only separator for readLatLng.
            edit().putString(key, latLng.latitude + "," + latLng.longitude).apply();
        }
    }

    /**
     * Values are read from the preferences on every call, so a holder of the instance always sees what other
     * screens stored; there is no copy to reload.
     */
    public static void refresh() {
    }

    // ---- the device's current location (saved by the screens on each location update)

    public static void setLatitude(double latitude) {
        // Latitude and longitude are separate applies. apply updates the in-memory values at once,
        // so a read right after both calls on the same thread sees both.
        writeDouble(KEY_LATITUDE, latitude);
    }

    public static void setLongitude(double longitude) {
        writeDouble(KEY_LONGITUDE, longitude);
    }

    /** The last saved location, or null before the first one. */
    public static LatLng getCurrentLatLng() {
        // Both keys are required. With only the latitude stored the result is null, so the 0
        // defaults below are never returned as a real point.
        if (!prefs().contains(KEY_LATITUDE) || !prefs().contains(KEY_LONGITUDE)) {
            return null;
        }
        return new LatLng(readDouble(KEY_LATITUDE, 0), readDouble(KEY_LONGITUDE, 0));
    }

    /** The device's time zone id, for stores that give none. */
    public static String getDefaultTimeZone() {
        // Returns an id such as "Europe/London", taken from the device's current default time
        // zone.
        return TimeZone.getDefault().getID();
    }

    // ---- clearing places

    public static void clearDestination() {
        // All four destination keys are removed in one apply. Afterwards
        // getDestinationDisplayAddress returns "", so TripScreen no longer enters destination mode
        // on resume.
        edit().remove(KEY_DESTINATION_ADDRESS).remove(KEY_DESTINATION_DISPLAY_ADDRESS).remove(KEY_DESTINATION_NAME)
                .remove(KEY_DESTINATION).apply();
    }

    /**
     * Removes the first stop's address, display address and point; the second stop is untouched.
     */
    public static void clearStop1() {
        edit().remove(KEY_STOP1_ADDRESS).remove(KEY_STOP1_DISPLAY_ADDRESS).remove(KEY_STOP1).apply();
    }

    public static void clearStop2() {
        edit().remove(KEY_STOP2_ADDRESS).remove(KEY_STOP2_DISPLAY_ADDRESS).remove(KEY_STOP2).apply();
    }

    /** Forgets the places of the last ride (pickup, destination, stops) before a new one is chosen. */
    public static void reset() {
        // The pickup keys go in one apply, then each clear method applies its own. Home, work, the
        // selected point and the delivery point are kept.
        edit().remove(KEY_PICKUP_ADDRESS).remove(KEY_PICKUP_DISPLAY_ADDRESS).remove(KEY_PICKUP)
                .apply();
        clearDestination();
        clearStop1();
        clearStop2();
    }

    public static void setCartCount(int cartCount) {
        // The number is saved as text, so 3 is stored as "3" and returned by getCartCount as "3".
        edit().putString(KEY_CART_COUNT, String.valueOf(cartCount)).apply();
    }

    // ---- user

    public static String getUserId() {
        // Returns "" until a user id is stored. TripScreen sends it in the points request, so
        // before sign-in an empty id is sent.
        return prefs().getString(KEY_USER_ID, "");
    }

    public static void setUserId(String userId) {
        edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getSessionToken() {
        // Returns "" when no token is stored; it is sent alongside the user id in requests such as
        // the points request.
        return prefs().getString(KEY_SESSION_TOKEN, "");
    }

    public static void setSessionToken(String sessionToken) {
        edit().putString(KEY_SESSION_TOKEN, sessionToken).apply();
    }

    public static String getMartUserId() {
        return prefs().getString(KEY_MART_USER_ID, "");
    }

    public static void setMartUserId(String martUserId) {
        edit().putString(KEY_MART_USER_ID, martUserId).apply();
    }

    public static String getFirstName() {
        return prefs().getString(KEY_FIRST_NAME, "");
    }

    public static void setFirstName(String firstName) {
        edit().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public static String getLastName() {
        return prefs().getString(KEY_LAST_NAME, "");
    }

    public static void setLastName(String lastName) {
        edit().putString(KEY_LAST_NAME, lastName).apply();
    }

    public static String getLastNameSecondPart() {
        // Unlike the other name getters this one defaults to null, so callers must check for null,
        // not just for an empty string.
        return prefs().getString(KEY_LAST_NAME_SECOND_PART, null);
    }

    public static void setLastNameSecondPart(String lastNameSecondPart) {
        edit().putString(KEY_LAST_NAME_SECOND_PART, lastNameSecondPart).apply();
    }

    public static String getUserName() {
        return prefs().getString(KEY_USER_NAME, "");
    }

    public static void setUserName(String userName) {
        edit().putString(KEY_USER_NAME, userName).apply();
    }

    public static String getEmail() {
        return prefs().getString(KEY_EMAIL, "");
    }

    public static void setEmail(String email) {
        edit().putString(KEY_EMAIL, email).apply();
    }

    public static String getPhone() {
        return prefs().getString(KEY_PHONE, "");
    }

    public static void setPhone(String phone) {
        edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getCountryPhoneCode() {
        return prefs().getString(KEY_COUNTRY_PHONE_CODE, "");
    }

    public static void setCountryPhoneCode(String countryPhoneCode) {
        edit().putString(KEY_COUNTRY_PHONE_CODE, countryPhoneCode).apply();
    }

    public static String getUserCountryCode() {
        return prefs().getString(KEY_USER_COUNTRY_CODE, "");
    }

    public static void setUserCountryCode(String userCountryCode) {
        edit().putString(KEY_USER_COUNTRY_CODE, userCountryCode).apply();
    }

    public static String getProfilePicture() {
        return prefs().getString(KEY_PROFILE_PICTURE, "");
    }

    public static void setProfilePicture(String profilePicture) {
        edit().putString(KEY_PROFILE_PICTURE, profilePicture).apply();
    }

    public static String getReferralCode() {
        return prefs().getString(KEY_REFERRAL_CODE, "");
    }

    public static void setReferralCode(String referralCode) {
        edit().putString(KEY_REFERRAL_CODE, referralCode).apply();
    }

    public static String getDeviceToken() {
        return prefs().getString(KEY_DEVICE_TOKEN, "");
    }

    public static void setDeviceToken(String deviceToken) {
        edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public static String getDeviceId() {
        return prefs().getString(KEY_DEVICE_ID, "");
    }

    public static void setDeviceId(String deviceId) {
        edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static String getUniqueId() {
        return prefs().getString(KEY_UNIQUE_ID, "");
    }

    public static void setUniqueId(String uniqueId) {
        edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
    }

    public static boolean isLoggedIn() {
        // False until setLoggedIn(true) is stored, so a fresh install reads as signed out.
        return prefs().getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public static boolean hasPendingFlag() {
        return prefs().getBoolean(KEY_PENDING_FLAG, false);
    }

    public static void setPendingFlag(boolean pendingFlag) {
        edit().putBoolean(KEY_PENDING_FLAG, pendingFlag).apply();
    }

    public static boolean isProfileTutorialPending() {
        // Defaults to true, so the tutorial counts as pending until
        // setProfileTutorialPending(false) is stored.
        return prefs().getBoolean(KEY_PROFILE_TUTORIAL_PENDING, true);
    }

    public static void setProfileTutorialPending(boolean profileTutorialPending) {
        edit().putBoolean(KEY_PROFILE_TUTORIAL_PENDING, profileTutorialPending).apply();
    }

    // ---- settings

    public static String getGoogleApiKey() {
        return prefs().getString(KEY_GOOGLE_API_KEY, "");
    }

    public static void setGoogleApiKey(String googleApiKey) {
        edit().putString(KEY_GOOGLE_API_KEY, googleApiKey).apply();
    }

    public static String getLanguageCode() {
        // Falls back to "en" when no language has been chosen.
        return prefs().getString(KEY_LANGUAGE_CODE, "en");
    }

    public static void setLanguageCode(String languageCode) {
        edit().putString(KEY_LANGUAGE_CODE, languageCode).apply();
    }

    public static boolean isSignUpEnabled() {
        return prefs().getBoolean(KEY_SIGN_UP_ENABLED, false);
    }

    public static void setSignUpEnabled(boolean signUpEnabled) {
        edit().putBoolean(KEY_SIGN_UP_ENABLED, signUpEnabled).apply();
    }

    public static String getCallCenterNumber() {
        return prefs().getString(KEY_CALL_CENTER_NUMBER, "");
    }

    public static void setCallCenterNumber(String callCenterNumber) {
        edit().putString(KEY_CALL_CENTER_NUMBER, callCenterNumber).apply();
    }

    public static String getCurrency() {
        return prefs().getString(KEY_CURRENCY, "");
    }

    public static void setCurrency(String currency) {
        edit().putString(KEY_CURRENCY, currency).apply();
    }

    public static String getCurrencySign() {
        return prefs().getString(KEY_CURRENCY_SIGN, "");
    }

    public static void setCurrencySign(String currencySign) {
        edit().putString(KEY_CURRENCY_SIGN, currencySign).apply();
    }

    public static String getWalletCurrency() {
        return prefs().getString(KEY_WALLET_CURRENCY, "");
    }

    public static void setWalletCurrency(String walletCurrency) {
        edit().putString(KEY_WALLET_CURRENCY, walletCurrency).apply();
    }

    public static double getCurrencyRate() {
        // Defaults to 1, so until a rate is saved, multiplying by it leaves amounts unchanged.
        return readDouble(KEY_CURRENCY_RATE, 1);
    }

    public static void setCurrencyRate(double currencyRate) {
        writeDouble(KEY_CURRENCY_RATE, currencyRate);
    }

    public static float getPointRate() {
        // Stored as a float and defaulting to 1f; precision is limited to about seven significant
        // digits.
        return prefs().getFloat(KEY_POINT_RATE, 1f);
    }

    public static void setPointRate(float pointRate) {
        edit().putFloat(KEY_POINT_RATE, pointRate).apply();
    }

    public static float getMilesRate() {
        // Float as well, defaulting to 1f; it must keep being written with putFloat under this
        // key.
        return prefs().getFloat(KEY_MILES_RATE, 1f);
    }

    public static void setMilesRate(float milesRate) {
        edit().putFloat(KEY_MILES_RATE, milesRate).apply();
    }

    public static int getBonusPercentage() {
        // An int percentage that defaults to 0 when nothing is saved.
        return prefs().getInt(KEY_BONUS_PERCENTAGE, 0);
    }

    public static void setBonusPercentage(int bonusPercentage) {
        edit().putInt(KEY_BONUS_PERCENTAGE, bonusPercentage).apply();
    }

    public static String getMenuJson() {
        // Defaults to "[]", so a parser sees an empty JSON array when no menu was saved.
        return prefs().getString(KEY_MENU_JSON, "[]");
    }

    public static void setMenuJson(String menuJson) {
        edit().putString(KEY_MENU_JSON, menuJson).apply();
    }

    public static String getMenuOptions() {
        // Defaults to "{}", an empty JSON object, when no options were saved.
        return prefs().getString(KEY_MENU_OPTIONS, "{}");
    }

    public static void setMenuOptions(String menuOptions) {
        edit().putString(KEY_MENU_OPTIONS, menuOptions).apply();
    }

    public static int getAutocompleteType() {
        // Defaults to 1, not 0, when no type is saved.
        return prefs().getInt(KEY_AUTOCOMPLETE_TYPE, 1);
    }

    public static void setAutocompleteType(int autocompleteType) {
        edit().putInt(KEY_AUTOCOMPLETE_TYPE, autocompleteType).apply();
    }

    public static boolean shouldSaveLocation() {
        return prefs().getBoolean(KEY_SAVE_LOCATION, false);
    }

    public static void setSaveLocation(boolean saveLocation) {
        edit().putBoolean(KEY_SAVE_LOCATION, saveLocation).apply();
    }

    public static boolean isAddressSplitEnabled() {
        return prefs().getBoolean(KEY_ADDRESS_SPLIT_ENABLED, false);
    }

    public static void setAddressSplitEnabled(boolean addressSplitEnabled) {
        edit().putBoolean(KEY_ADDRESS_SPLIT_ENABLED, addressSplitEnabled).apply();
    }

    public static int getDestinationLaterMode() {
        // Defaults to 0 when no mode has been saved.
        return prefs().getInt(KEY_DESTINATION_LATER_MODE, 0);
    }

    public static void setDestinationLaterMode(int destinationLaterMode) {
        edit().putInt(KEY_DESTINATION_LATER_MODE, destinationLaterMode).apply();
    }

    public static String getServiceType() {
        return prefs().getString(KEY_SERVICE_TYPE, "");
    }

    public static void setServiceType(String serviceType) {
        edit().putString(KEY_SERVICE_TYPE, serviceType).apply();
    }

    public static boolean isTripInfoEnabled() {
        return prefs().getBoolean(KEY_TRIP_INFO_ENABLED, false);
    }

    public static void setTripInfoEnabled(boolean tripInfoEnabled) {
        edit().putBoolean(KEY_TRIP_INFO_ENABLED, tripInfoEnabled).apply();
    }

    public static boolean isBottomSheetEnabled() {
        return prefs().getBoolean(KEY_BOTTOM_SHEET_ENABLED, false);
    }

    public static void setBottomSheetEnabled(boolean bottomSheetEnabled) {
        edit().putBoolean(KEY_BOTTOM_SHEET_ENABLED, bottomSheetEnabled).apply();
    }

    public static int getCheckTripStatus() {
        // An int setting that defaults to 0 until a value is stored.
        return prefs().getInt(KEY_CHECK_TRIP_STATUS, 0);
    }

    public static void setCheckTripStatus(int checkTripStatus) {
        edit().putInt(KEY_CHECK_TRIP_STATUS, checkTripStatus).apply();
    }

    public static boolean isCashOutEnabled() {
        return prefs().getBoolean(KEY_CASH_OUT_ENABLED, false);
    }

    public static void setCashOutEnabled(boolean cashOutEnabled) {
        edit().putBoolean(KEY_CASH_OUT_ENABLED, cashOutEnabled).apply();
    }

    public static boolean isTransferEnabled() {
        return prefs().getBoolean(KEY_TRANSFER_ENABLED, false);
    }

    public static void setTransferEnabled(boolean transferEnabled) {
        edit().putBoolean(KEY_TRANSFER_ENABLED, transferEnabled).apply();
    }

    public static int getTransferMode() {
        // An int mode that defaults to 0 when unset.
        return prefs().getInt(KEY_TRANSFER_MODE, 0);
    }

    public static void setTransferMode(int transferMode) {
        edit().putInt(KEY_TRANSFER_MODE, transferMode).apply();
    }

    public static boolean isBundleExchangeEnabled() {
        return prefs().getBoolean(KEY_BUNDLE_EXCHANGE_ENABLED, false);
    }

    public static void setBundleExchangeEnabled(boolean bundleExchangeEnabled) {
        edit().putBoolean(KEY_BUNDLE_EXCHANGE_ENABLED, bundleExchangeEnabled).apply();
    }

    public static int getAirtimeExchangeType() {
        return prefs().getInt(KEY_AIRTIME_EXCHANGE_TYPE, 0);
    }

    public static void setAirtimeExchangeType(int airtimeExchangeType) {
        edit().putInt(KEY_AIRTIME_EXCHANGE_TYPE, airtimeExchangeType).apply();
    }

    public static int getAirtimeMode() {
        return prefs().getInt(KEY_AIRTIME_MODE, 0);
    }

    public static void setAirtimeMode(int airtimeMode) {
        edit().putInt(KEY_AIRTIME_MODE, airtimeMode).apply();
    }

    public static boolean isCashAllowed() {
        return prefs().getBoolean(KEY_CASH_ALLOWED, false);
    }

    public static void setCashAllowed(boolean cashAllowed) {
        edit().putBoolean(KEY_CASH_ALLOWED, cashAllowed).apply();
    }

    public static boolean isStoreCheckRequired() {
        return prefs().getBoolean(KEY_STORE_CHECK_REQUIRED, false);
    }

    public static void setStoreCheckRequired(boolean storeCheckRequired) {
        edit().putBoolean(KEY_STORE_CHECK_REQUIRED, storeCheckRequired).apply();
    }

    public static boolean shouldLoadImages() {
        // Defaults to true, so images load until this is turned off.
        return prefs().getBoolean(KEY_LOAD_IMAGES, true);
    }

    public static void setLoadImages(boolean loadImages) {
        edit().putBoolean(KEY_LOAD_IMAGES, loadImages).apply();
    }

    public static String getEstimatedTime() {
        // Defaults to null, not "", when no estimate is stored.
        return prefs().getString(KEY_ESTIMATED_TIME, null);
    }

    public static void setEstimatedTime(String estimatedTime) {
        edit().putString(KEY_ESTIMATED_TIME, estimatedTime).apply();
    }

    public static boolean isPushSoundOn() {
        // This and the two other sound flags default to true, so sounds play until turned off.
        return prefs().getBoolean(KEY_PUSH_SOUND, true);
    }

    public static void setPushSound(boolean pushSound) {
        edit().putBoolean(KEY_PUSH_SOUND, pushSound).apply();
    }

    public static boolean isDriverArrivedSoundOn() {
        return prefs().getBoolean(KEY_DRIVER_ARRIVED_SOUND, true);
    }

    public static void setDriverArrivedSound(boolean driverArrivedSound) {
        edit().putBoolean(KEY_DRIVER_ARRIVED_SOUND, driverArrivedSound).apply();
    }

    public static boolean isTripStatusSoundOn() {
        return prefs().getBoolean(KEY_TRIP_STATUS_SOUND, true);
    }

    public static void setTripStatusSound(boolean tripStatusSound) {
        edit().putBoolean(KEY_TRIP_STATUS_SOUND, tripStatusSound).apply();
    }

    // ---- trip

    public static String getTripId() {
        // Returns null until a trip id is saved, unlike the provider getters, which return "".
        return prefs().getString(KEY_TRIP_ID, null);
    }

    public static void setTripId(String tripId) {
        edit().putString(KEY_TRIP_ID, tripId).apply();
    }

    public static String getProviderId() {
        return prefs().getString(KEY_PROVIDER_ID, "");
    }

    public static void setProviderId(String providerId) {
        edit().putString(KEY_PROVIDER_ID, providerId).apply();
    }

    public static String getProviderName() {
        return prefs().getString(KEY_PROVIDER_NAME, "");
    }

    public static void setProviderName(String providerName) {
        edit().putString(KEY_PROVIDER_NAME, providerName).apply();
    }

    public static String getPlateNumber() {
        return prefs().getString(KEY_PLATE_NUMBER, "");
    }

    public static void setPlateNumber(String plateNumber) {
        edit().putString(KEY_PLATE_NUMBER, plateNumber).apply();
    }

    public static String getCarModel() {
        return prefs().getString(KEY_CAR_MODEL, "");
    }

    public static void setCarModel(String carModel) {
        edit().putString(KEY_CAR_MODEL, carModel).apply();
    }

    public static String getCarColor() {
        return prefs().getString(KEY_CAR_COLOR, "");
    }

    public static void setCarColor(String carColor) {
        edit().putString(KEY_CAR_COLOR, carColor).apply();
    }

    public static String getProviderPicture() {
        return prefs().getString(KEY_PROVIDER_PICTURE, "");
    }

    public static void setProviderPicture(String providerPicture) {
        edit().putString(KEY_PROVIDER_PICTURE, providerPicture).apply();
    }

    public static int getIsProviderAccepted() {
        // An int flag that reads 0 until set; the value 1 is whatever callers store.
        return prefs().getInt(KEY_IS_PROVIDER_ACCEPTED, 0);
    }

    public static void setIsProviderAccepted(int isProviderAccepted) {
        edit().putInt(KEY_IS_PROVIDER_ACCEPTED, isProviderAccepted).apply();
    }

    public static int getIsTripCompleted() {
        // An int flag that reads 0 until set.
        return prefs().getInt(KEY_IS_TRIP_COMPLETED, 0);
    }

    public static void setIsTripCompleted(int isTripCompleted) {
        edit().putInt(KEY_IS_TRIP_COMPLETED, isTripCompleted).apply();
    }

    /** 1 while a trip is running. */
    public static int getOngoingTripFlag() {
        return prefs().getInt(KEY_ONGOING_TRIP_FLAG, 0);
    }

    public static void setOngoingTripFlag(int ongoingTripFlag) {
        edit().putInt(KEY_ONGOING_TRIP_FLAG, ongoingTripFlag).apply();
    }

    /** 2 driver started, 4 driver arrived, 6 trip started, 9 trip completed. */
    public static int getTripStatus() {
        // Defaults to 0, which is none of the listed status codes, so it means no status has been
        // stored.
        return prefs().getInt(KEY_TRIP_STATUS, 0);
    }

    public static void setTripStatus(int tripStatus) {
        edit().putInt(KEY_TRIP_STATUS, tripStatus).apply();
    }

    public static String getTripAddress() {
        return prefs().getString(KEY_TRIP_ADDRESS, null);
    }

    public static void setTripAddress(String tripAddress) {
        edit().putString(KEY_TRIP_ADDRESS, tripAddress).apply();
    }

    public static void setSelectedProviderId(String selectedProviderId) {
        edit().putString(KEY_SELECTED_PROVIDER_ID, selectedProviderId).apply();
    }

    public static void setChatActive(int chatActive) {
        edit().putInt(KEY_CHAT_ACTIVE, chatActive).apply();
    }

    // ---- navigation

    public static String getFromPage() {
        // Defaults to "FMAP" when no page has been recorded.
        return prefs().getString(KEY_FROM_PAGE, "FMAP");
    }

    public static void setFromPage(String fromPage) {
        edit().putString(KEY_FROM_PAGE, fromPage).apply();
    }

    public static void setCurrentPage(String currentPage) {
        edit().putString(KEY_CURRENT_PAGE, currentPage).apply();
    }

    public static void setLastPage(String lastPage) {
        edit().putString(KEY_LAST_PAGE, lastPage).apply();
    }

    public static void setFromPromotions(boolean fromPromotions) {
        edit().putBoolean(KEY_FROM_PROMOTIONS, fromPromotions).apply();
    }

    public static void setNotificationPermissionRequested(boolean notificationPermissionRequested) {
        edit().putBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, notificationPermissionRequested).apply();
    }

    public static void setLotteryRequested(boolean lotteryRequested) {
        edit().putBoolean(KEY_LOTTERY_REQUESTED, lotteryRequested).apply();
    }

    public static void setScanVoucherFlag(boolean scanVoucherFlag) {
        edit().putBoolean(KEY_SCAN_VOUCHER_FLAG, scanVoucherFlag).apply();
    }

    // ---- points

    public static int getPromotionType() {
        return prefs().getInt(KEY_PROMOTION_TYPE, 0);
    }

    public static void setPromotionType(int promotionType) {
        edit().putInt(KEY_PROMOTION_TYPE, promotionType).apply();
    }

    public static void setPointValue(int pointValue) {
        // Stored as an int; this class offers no getter for it.
        edit().putInt(KEY_POINT_VALUE, pointValue).apply();
    }

    public static void setHasPromo(boolean hasPromo) {
        edit().putBoolean(KEY_HAS_PROMO, hasPromo).apply();
    }

    public static void setIsReferral(int isReferral) {
        edit().putInt(KEY_IS_REFERRAL, isReferral).apply();
    }

    public static void setReferralToken(String referralToken) {
        edit().putString(KEY_REFERRAL_TOKEN, referralToken).apply();
    }

    public static void setPendingReferral(String pendingReferral) {
        edit().putString(KEY_PENDING_REFERRAL, pendingReferral).apply();
    }

    public static boolean isAtmSaved() {
        // False until setAtmSaved(true) is stored.
        return prefs().getBoolean(KEY_ATM_SAVED, false);
    }

    public static void setAtmSaved(boolean atmSaved) {
        edit().putBoolean(KEY_ATM_SAVED, atmSaved).apply();
    }

    public static void setAtmNumber(String atmNumber) {
        edit().putString(KEY_ATM_NUMBER, atmNumber).apply();
    }

    // ---- places

    public static String getPickupAddress() {
        return prefs().getString(KEY_PICKUP_ADDRESS, "");
    }

    public static void setPickupAddress(String pickupAddress) {
        edit().putString(KEY_PICKUP_ADDRESS, pickupAddress).apply();
    }

    public static String getPickupDisplayAddress() {
        // TripScreen shows this text in its pickup field on each resume; it is "" when none is
        // saved.
        return prefs().getString(KEY_PICKUP_DISPLAY_ADDRESS, "");
    }

    public static void setPickupDisplayAddress(String pickupDisplayAddress) {
        edit().putString(KEY_PICKUP_DISPLAY_ADDRESS, pickupDisplayAddress).apply();
    }

    public static LatLng getPickupLatLng() {
        // Returns null when no pickup point is saved or after reset removed it.
        return readLatLng(KEY_PICKUP);
    }

    public static void setPickupLatLng(LatLng latLng) {
        writeLatLng(KEY_PICKUP, latLng);
    }

    public static String getDestinationAddress() {
        return prefs().getString(KEY_DESTINATION_ADDRESS, "");
    }

    public static void setDestinationAddress(String destinationAddress) {
        edit().putString(KEY_DESTINATION_ADDRESS, destinationAddress).apply();
    }

    public static String getDestinationDisplayAddress() {
        // A non-empty value makes TripScreen switch to destination and options mode on resume, so
        // clearing it sends the rider back to choosing.
        return prefs().getString(KEY_DESTINATION_DISPLAY_ADDRESS, "");
    }

    public static void setDestinationDisplayAddress(String destinationDisplayAddress) {
        edit().putString(KEY_DESTINATION_DISPLAY_ADDRESS, destinationDisplayAddress).apply();
    }

    public static String getDestinationName() {
        return prefs().getString(KEY_DESTINATION_NAME, "");
    }

    public static void setDestinationName(String destinationName) {
        edit().putString(KEY_DESTINATION_NAME, destinationName).apply();
    }

    public static LatLng getDestinationLatLng() {
        // Returns null after clearDestination or reset, or before a destination has been chosen.
        return readLatLng(KEY_DESTINATION);
    }

    public static void setDestinationLatLng(LatLng latLng) {
        writeLatLng(KEY_DESTINATION, latLng);
    }

    public static String getStop1Address() {
        return prefs().getString(KEY_STOP1_ADDRESS, "");
    }

    public static void setStop1Address(String stop1Address) {
        edit().putString(KEY_STOP1_ADDRESS, stop1Address).apply();
    }

    public static String getStop1DisplayAddress() {
        return prefs().getString(KEY_STOP1_DISPLAY_ADDRESS, "");
    }

    public static void setStop1DisplayAddress(String stop1DisplayAddress) {
        edit().putString(KEY_STOP1_DISPLAY_ADDRESS, stop1DisplayAddress).apply();
    }

    public static LatLng getStop1LatLng() {
        // Returns null when no first stop is saved.
        return readLatLng(KEY_STOP1);
    }

    public static void setStop1LatLng(LatLng latLng) {
        writeLatLng(KEY_STOP1, latLng);
    }

    public static String getStop2Address() {
        return prefs().getString(KEY_STOP2_ADDRESS, "");
    }

    public static void setStop2Address(String stop2Address) {
        edit().putString(KEY_STOP2_ADDRESS, stop2Address).apply();
    }

    public static String getStop2DisplayAddress() {
        return prefs().getString(KEY_STOP2_DISPLAY_ADDRESS, "");
    }

    public static void setStop2DisplayAddress(String stop2DisplayAddress) {
        edit().putString(KEY_STOP2_DISPLAY_ADDRESS, stop2DisplayAddress).apply();
    }

    public static LatLng getStop2LatLng() {
        // Returns null when no second stop is saved.
        return readLatLng(KEY_STOP2);
    }

    public static void setStop2LatLng(LatLng latLng) {
        writeLatLng(KEY_STOP2, latLng);
    }

    public static String getHomeAddress() {
        return prefs().getString(KEY_HOME_ADDRESS, "");
    }

    public static void setHomeAddress(String homeAddress) {
        edit().putString(KEY_HOME_ADDRESS, homeAddress).apply();
    }

    public static String getHomeDisplayAddress() {
        return prefs().getString(KEY_HOME_DISPLAY_ADDRESS, "");
    }

    public static void setHomeDisplayAddress(String homeDisplayAddress) {
        edit().putString(KEY_HOME_DISPLAY_ADDRESS, homeDisplayAddress).apply();
    }

    public static String getHomeName() {
        return prefs().getString(KEY_HOME_NAME, "");
    }

    public static void setHomeName(String homeName) {
        edit().putString(KEY_HOME_NAME, homeName).apply();
    }

    public static double getHomeLatitude() {
        // Returns 0 when unset, so an unset home cannot be told apart from a real latitude of 0 by
        // value alone.
        return readDouble(KEY_HOME_LATITUDE, 0);
    }

    public static void setHomeLatitude(double homeLatitude) {
        writeDouble(KEY_HOME_LATITUDE, homeLatitude);
    }

    public static double getHomeLongitude() {
        // Returns 0 when unset, like the home latitude.
        return readDouble(KEY_HOME_LONGITUDE, 0);
    }

    public static void setHomeLongitude(double homeLongitude) {
        writeDouble(KEY_HOME_LONGITUDE, homeLongitude);
    }

    public static String getWorkAddress() {
        return prefs().getString(KEY_WORK_ADDRESS, "");
    }

    public static void setWorkAddress(String workAddress) {
        edit().putString(KEY_WORK_ADDRESS, workAddress).apply();
    }

    public static String getWorkDisplayAddress() {
        return prefs().getString(KEY_WORK_DISPLAY_ADDRESS, "");
    }

    public static void setWorkDisplayAddress(String workDisplayAddress) {
        edit().putString(KEY_WORK_DISPLAY_ADDRESS, workDisplayAddress).apply();
    }

    public static String getWorkName() {
        return prefs().getString(KEY_WORK_NAME, "");
    }

    public static void setWorkName(String workName) {
        edit().putString(KEY_WORK_NAME, workName).apply();
    }

    public static double getWorkLatitude() {
        // Returns 0 when no work place is saved.
        return readDouble(KEY_WORK_LATITUDE, 0);
    }

    public static void setWorkLatitude(double workLatitude) {
        writeDouble(KEY_WORK_LATITUDE, workLatitude);
    }

    public static double getWorkLongitude() {
        return readDouble(KEY_WORK_LONGITUDE, 0);
    }

    public static void setWorkLongitude(double workLongitude) {
        writeDouble(KEY_WORK_LONGITUDE, workLongitude);
    }

    public static String getAddress() {
        // Defaults to null, unlike getAddressText, which defaults to "".
        return prefs().getString(KEY_ADDRESS, null);
    }

    public static void setAddress(String address) {
        edit().putString(KEY_ADDRESS, address).apply();
    }

    public static String getAddressText() {
        return prefs().getString(KEY_ADDRESS_TEXT, "");
    }

    public static void setAddressText(String addressText) {
        edit().putString(KEY_ADDRESS_TEXT, addressText).apply();
    }

    public static LatLng getLatLng() {
        // Reads the point set by setLatLng. Because TripScreen writes each location fix here, it
        // tracks the device until another screen stores a different point.
        return readLatLng(KEY_SELECTED);
    }

    public static void setLatLng(LatLng latLng) {
        writeLatLng(KEY_SELECTED, latLng);
    }

    public static LatLng getDeliveryLatLng() {
        // Returns null until a delivery point is saved.
        return readLatLng(KEY_DELIVERY);
    }

    public static void setDeliveryLatLng(LatLng latLng) {
        writeLatLng(KEY_DELIVERY, latLng);
    }

    public static String getCity() {
        return prefs().getString(KEY_CITY, "");
    }

    public static void setCity(String city) {
        edit().putString(KEY_CITY, city).apply();
    }

    public static String getCityName() {
        // TripScreen puts this in its city label, followed by ", " and the country name when one
        // is stored.
        return prefs().getString(KEY_CITY_NAME, "");
    }

    public static void setCityName(String cityName) {
        edit().putString(KEY_CITY_NAME, cityName).apply();
    }

    public static String getCountry() {
        return prefs().getString(KEY_COUNTRY, "");
    }

    public static void setCountry(String country) {
        edit().putString(KEY_COUNTRY, country).apply();
    }

    public static String getCountryName() {
        // When this is "", TripScreen shows the city name alone.
        return prefs().getString(KEY_COUNTRY_NAME, "");
    }

    public static void setCountryName(String countryName) {
        edit().putString(KEY_COUNTRY_NAME, countryName).apply();
    }

    public static String getCountryCode() {
        return prefs().getString(KEY_COUNTRY_CODE, "");
    }

    public static void setCountryCode(String countryCode) {
        edit().putString(KEY_COUNTRY_CODE, countryCode).apply();
    }

    public static void setAdminArea(String adminArea) {
        // Stored as a string; this class reads it back nowhere.
        edit().putString(KEY_ADMIN_AREA, adminArea).apply();
    }

    public static String getSubAdminCity() {
        // Returns "" when nothing is stored under this key.
        return prefs().getString(KEY_SUB_ADMIN_CITY, "");
    }

    public static void setStateName(String stateName) {
        edit().putString(KEY_STATE_NAME, stateName).apply();
    }

    // ---- mart

    public static String getCartUniqueToken() {
        return prefs().getString(KEY_CART_UNIQUE_TOKEN, "");
    }

    public static void setCartUniqueToken(String cartUniqueToken) {
        edit().putString(KEY_CART_UNIQUE_TOKEN, cartUniqueToken).apply();
    }

    public static String getCartCount() {
        // Returns "" until setCartCount has run, and after that the count as text, so callers
        // parsing it must handle the empty string.
        return prefs().getString(KEY_CART_COUNT, "");
    }

    /** How many items the last mart item search found ("result_count"; 0 when none was stored). */
    public static int getResultCount() {
        // The key is written inline here rather than as a constant; getter and setter must keep
        // using the same string.
        return prefs().getInt("result_count", 0);
    }

    public static void setResultCount(int resultCount) {
        edit().putInt("result_count", resultCount).apply();
    }

    public static boolean isCartFilled() {
        // False until setCartFilled(true) is stored.
        return prefs().getBoolean(KEY_CART_FILLED, false);
    }

    public static void setCartFilled(boolean cartFilled) {
        edit().putBoolean(KEY_CART_FILLED, cartFilled).apply();
    }

    public static void setCartUpdated(boolean cartUpdated) {
        edit().putBoolean(KEY_CART_UPDATED, cartUpdated).apply();
    }

    public static void setLastOrderTime(String lastOrderTime) {
        edit().putString(KEY_LAST_ORDER_TIME, lastOrderTime).apply();
    }

    public static void setPaymentOptionsJson(String paymentOptionsJson) {
        edit().putString(KEY_PAYMENT_OPTIONS_JSON, paymentOptionsJson).apply();
    }

    public static void setStoreId(String storeId) {
        edit().putString(KEY_STORE_ID, storeId).apply();
    }

    public static String getStoreName() {
        return prefs().getString(KEY_STORE_NAME, "");
    }

    public static void setStoreName(String storeName) {
        edit().putString(KEY_STORE_NAME, storeName).apply();
    }

    public static String getStoreImageUrl() {
        return prefs().getString(KEY_STORE_IMAGE_URL, "");
    }

    public static void setTakingScheduleOrder(boolean takingScheduleOrder) {
        edit().putBoolean(KEY_TAKING_SCHEDULE_ORDER, takingScheduleOrder).apply();
    }

    public static void setScheduleTime(String scheduleTime) {
        edit().putString(KEY_SCHEDULE_TIME, scheduleTime).apply();
    }

    public static String getOrderDate() {
        return prefs().getString(KEY_ORDER_DATE, "");
    }

    public static String getOrderCreateTime() {
        return prefs().getString(KEY_ORDER_CREATE_TIME, "");
    }

    public static int getDeliveryType() {
        return prefs().getInt(KEY_DELIVERY_TYPE, 0);
    }

    public static boolean isFoodOrder() {
        // Reads the key written by setFoodStore, even though the getter's name differs.
        return prefs().getBoolean(KEY_FOOD_STORE, false);
    }

    public static void setFoodStore(boolean foodStore) {
        edit().putBoolean(KEY_FOOD_STORE, foodStore).apply();
    }

    public static String getCityId() {
        // Returns "" when no city id is stored.
        return prefs().getString(KEY_CITY_ID, "");
    }

    public static String getPrice() {
        // Prices are kept as strings and default to "0", so parsing them gives 0 when none was
        // stored.
        return prefs().getString(KEY_PRICE, "0");
    }

    public static String getOldPrice() {
        // Defaults to "0" in the same way as getPrice.
        return prefs().getString(KEY_OLD_PRICE, "0");
    }
}
