// Stand-in (stubs/backend): the server's side of sign-in, registration, profile, settings, contact, notifications.
package stubs.backend;

import com.google.gson.JsonObject;

final class AccountApi {
    private AccountApi() {
    }

    static void install(Backend backend) {
        // Profile, places, contact info and notifications. The user record ("users") keeps the profile and
        // the home and work places; "contact_info" [{type, whatsapp_no, fb_link}] and "notifications" [{user_id (none:
        // for everyone), title, message, image, created_at}] start from the seed file.
        JsonObject data = backend.data;
        backend.route("/userupdate", call -> RideApi.withUser(data, call, user -> {
            if (RideApi.blank(call.get("first_name"))) return RideApi.fail("440");
            for (String key : new String[] {"first_name", "last_name", "email"}) {
                if (call.get(key) != null) user.addProperty(key, call.get(key).trim());
            }
            return RideApi.ok("user", user);
        }));
        backend.route("/logout", call -> RideApi.withUser(data, call, user -> {
            user.remove("token");
            return RideApi.ok(null, null);
        }));
        backend.route("/set_home_address", call -> RideApi.withUser(data, call, user -> {
            for (String place : new String[] {"home", "work"}) {
                if (call.get(place + "_address") == null) continue;
                for (String field : new String[] {"_address", "_latitude", "_longitude", "_name"}) {
                    if (call.get(place + field) != null) user.addProperty(place + field, call.get(place + field));
                }
                if (RideApi.blank(call.get(place + "_address"))) user.addProperty(place + "_name", "");
            }
            return RideApi.ok("user", user);
        }));
        backend.route("/get_contact_info", call -> RideApi.withUser(data, call, user -> {
            JsonObject info = RideApi.find(RideApi.list(data, "contact_info"), c -> RideApi.str(c, "type").equals(call.get("type")));
            return info == null ? RideApi.fail("441") : RideApi.ok("data", info);
        }));
        backend.route("/getusernotifications", call -> RideApi.withUser(data, call, user -> RideApi.ok("notifications",
                RideApi.filter(RideApi.list(data, "notifications"), n -> RideApi.blank(RideApi.str(n, "user_id"))
                        || RideApi.str(n, "user_id").equals(call.get("user_id"))))));
        signIn(backend);
    }

    // Sign-in and registration. Users are kept by phone (country_phone_code + phone, no leading 0);
    // "otps" [{country_phone_code, phone, otp}] holds the last code made for a phone until it is checked; the SMS
    // that would carry it goes to backend.send. "settings" is the reply to get_setting_detail.
    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private static void signIn(Backend backend) {
        JsonObject data = backend.data;
        backend.route("/verification", call -> {
            String phone = call.get("phone"), code = call.get("country_phone_code");
            if (RideApi.blank(phone)) return RideApi.fail("401");
            JsonObject otp = byPhone(RideApi.list(data, "otps"), code, phone);
            if (otp == null) {
                otp = new JsonObject();
                otp.addProperty("country_phone_code", code);
                otp.addProperty("phone", phone);
                RideApi.list(data, "otps").add(otp);
            }
            otp.addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
            backend.send("SMS to " + code + phone + ": <#> Your verification code is " + RideApi.str(otp, "otp"));
            // A known number fails: the app then signs in instead of registering.
            return byPhone(RideApi.list(data, "users"), code, phone) == null ? RideApi.ok(null, null) : RideApi.fail("402");
        });
        backend.route("/check_user_otp", call -> {
            JsonObject otp = byPhone(RideApi.list(data, "otps"), call.get("country_phone_code"), call.get("phone"));
            if (otp == null || !RideApi.str(otp, "otp").equals(call.get("otp"))) return RideApi.fail("403");
            RideApi.list(data, "otps").remove(otp);
            return RideApi.ok(null, null);
        });
        backend.route("/userslogin", call -> {
            JsonObject user = byPhone(RideApi.list(data, "users"), call.get("country_phone_code"), call.get("phone"));
            if (user == null) return RideApi.fail("404");
            signedIn(user, call);
            return withSettings(data, RideApi.ok("user", user));
        });
        backend.route("/userregister", call -> {
            String phone = call.get("phone"), code = call.get("country_phone_code");
            if (RideApi.blank(phone) || RideApi.blank(call.get("first_name"))) return RideApi.fail("405");
            if (byPhone(RideApi.list(data, "users"), code, phone) != null) return RideApi.fail("402");
            JsonObject user = new JsonObject();
            user.addProperty("user_id", java.util.UUID.randomUUID().toString());
            for (String key : new String[] {"first_name", "last_name", "email", "phone", "country_phone_code", "country"}) {
                user.addProperty(key, RideApi.blank(call.get(key)) ? "" : call.get(key).trim());
            }
            JsonObject place = RideApi.find(RideApi.list(data, "places"), p -> RideApi.str(p, "country").equalsIgnoreCase(call.get("country")));
            user.addProperty("country_code", place == null ? "" : RideApi.str(place, "country_code"));
            user.addProperty("picture", "");
            // The app takes a code of 9 digits (10 with a leading 0, which it drops).
            user.addProperty("referral_code", Integer.toString(100000000 + RANDOM.nextInt(900000000)));
            signedIn(user, call);
            RideApi.list(data, "users").add(user);
            return withSettings(data, RideApi.ok("user", user));
        });
        backend.route("/get_setting_detail", call -> RideApi.ok("setting", data.has("settings") ? data.get("settings") : new JsonObject()));
    }

    private static JsonObject byPhone(com.google.gson.JsonArray items, String code, String phone) {
        // A blank country code (the app has not found the country yet) matches the phone under any code.
        return RideApi.find(items, o -> RideApi.str(o, "phone").equals(phone)
                && (RideApi.blank(code) || RideApi.str(o, "country_phone_code").equals(code)));
    }

    /** The sign-in reply carries the server's settings (the menu among them). */
    private static JsonObject withSettings(JsonObject data, JsonObject reply) {
        if (data.has("settings")) reply.add("setting", data.get("settings"));
        return reply;
    }

    /** A new session token, and the device the user signed in on. */
    private static void signedIn(JsonObject user, Backend.Call call) {
        user.addProperty("token", java.util.UUID.randomUUID().toString());
        for (String key : new String[] {"device_type", "device_token", "device_id", "app_version"}) {
            if (call.get(key) != null) user.addProperty(key, call.get(key));
        }
    }
}
