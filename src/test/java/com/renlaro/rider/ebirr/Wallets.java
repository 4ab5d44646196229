package com.renlaro.rider.ebirr;

import com.google.gson.JsonObject;
import session.SessionManager;
import stubs.backend.Backend;

/** A signed-in rider (as sign-in stores one) and, when asked, their ebirr wallet signed in (as the wallet login stores it). */
final class Wallets {
    static final String PHONE = "911223344";
    static final String SUBSCRIPTION = "251" + PHONE;

    private Wallets() {
    }

    static void signInRider(Backend backend) {
        SessionManager.setUserId("u-77");
        SessionManager.setSessionToken("tok-77");
        SessionManager.setFirstName("Hana");
        SessionManager.setLastName("Alemu");
        SessionManager.setPhone(PHONE);
        SessionManager.setLoggedIn(true);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", "u-77");
        user.addProperty("token", "tok-77");
        user.addProperty("first_name", "Hana");
        user.addProperty("last_name", "Alemu");
        user.addProperty("phone", PHONE);
        backend.data.getAsJsonArray("users").add(user);
    }

    /** The rider, with the seed's wallet of their number signed in. */
    static void signInWallet(Backend backend) {
        signInRider(backend);
        JsonObject wallet = wallet(backend, SUBSCRIPTION);
        wallet.addProperty("sessionId", "S-test");
        AppSession.setSessionId("S-test");
        AppSession.setSubscriptionId(SUBSCRIPTION);
        AppSession.setAccountId(wallet.get("accountId").getAsString());
        AppSession.setCustomerId(wallet.get("customerId").getAsString());
        AppSession.setEbirrName(wallet.get("name").getAsString());
        AppSession.setEbirrStatus(1);
    }

    static JsonObject wallet(Backend backend, String subscriptionId) {
        for (com.google.gson.JsonElement e : backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets")) {
            if (e.getAsJsonObject().get("subscriptionId").getAsString().equals(subscriptionId)) return e.getAsJsonObject();
        }
        return null;
    }

    static String balance(Backend backend, String subscriptionId) {
        return wallet(backend, subscriptionId).get("balance").getAsString();
    }
}
