package com.renlaro.rider.ebirr;

import android.content.Context;
import android.content.SharedPreferences;

import core.AppServices;

/**
 * The ebirr wallet's session: the ids its login returned (session, subscription, account, customer), the wallet
 * account's name and registration, the chosen top-up payment option, and the wallet API's address. Every ebirr
 * screen reads them from here; they are kept in the application's SharedPreferences.
 */
public final class AppSession {

    /** The wallet API; every path is appended to it. */
    private static final String BASE_URL = "https://api.ebirr.example/";

    private static final String PREFS_NAME = "ebirr_session";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SUBSCRIPTION_ID = "subscription_id";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_STATUS = "status";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_MIDDLE_NAME = "middle_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_PAYMENT_OPTIONS = "payment_options";
    private static final String KEY_PAYMENT_URL = "payment_url";
    private static final String KEY_PAYMENT_NAME = "payment_name";

    private AppSession() {
    }

    private static SharedPreferences prefs() {
        return AppServices.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getSessionId() {
        return prefs().getString(KEY_SESSION_ID, "");
    }

    public static void setSessionId(String sessionId) {
        prefs().edit().putString(KEY_SESSION_ID, sessionId).apply();
    }

    public static String getSubscriptionId() {
        return prefs().getString(KEY_SUBSCRIPTION_ID, "");
    }

    public static void setSubscriptionId(String subscriptionId) {
        prefs().edit().putString(KEY_SUBSCRIPTION_ID, subscriptionId).apply();
    }

    public static String getAccountId() {
        return prefs().getString(KEY_ACCOUNT_ID, "");
    }

    public static void setAccountId(String accountId) {
        prefs().edit().putString(KEY_ACCOUNT_ID, accountId).apply();
    }

    public static String getCustomerId() {
        return prefs().getString(KEY_CUSTOMER_ID, "");
    }

    public static void setCustomerId(String customerId) {
        prefs().edit().putString(KEY_CUSTOMER_ID, customerId).apply();
    }

    /** The wallet account's name, as the wallet login gave it. */
    public static String getEbirrName() {
        return prefs().getString(KEY_NAME, "");
    }

    public static void setEbirrName(String name) {
        prefs().edit().putString(KEY_NAME, name).apply();
    }

    /** 1 once the rider has a wallet (registered or signed in), 0 before. */
    public static int getEbirrStatus() {
        return prefs().getInt(KEY_STATUS, 0);
    }

    public static void setEbirrStatus(int status) {
        prefs().edit().putInt(KEY_STATUS, status).apply();
    }

    /** The names the wallet registration was made with. */
    public static void setFirstName(String firstName) {
        prefs().edit().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public static void setMiddleName(String middleName) {
        prefs().edit().putString(KEY_MIDDLE_NAME, middleName).apply();
    }

    public static void setLastName(String lastName) {
        prefs().edit().putString(KEY_LAST_NAME, lastName).apply();
    }

    /** The top-up payment options (a JSON array of {"name", "url"}), as the settings reply gave them. */
    public static String getPaymentOptions() {
        return prefs().getString(KEY_PAYMENT_OPTIONS, "[]");
    }

    public static void setPaymentOptions(String paymentOptions) {
        prefs().edit().putString(KEY_PAYMENT_OPTIONS, paymentOptions).apply();
    }

    /** The chosen top-up payment option. */
    public static void setPaymentUrl(String paymentUrl) {
        prefs().edit().putString(KEY_PAYMENT_URL, paymentUrl).apply();
    }

    public static void setPaymentName(String paymentName) {
        prefs().edit().putString(KEY_PAYMENT_NAME, paymentName).apply();
    }
}
