// Stand-in (stubs/backend): the server's side of trips, their statuses, history, ratings, chats, emergency contacts.
// Store (backend.data): "users" [{user_id, token, ...}], "providers" [{_id, first_name, ...}], "trips" [trip as the
// rider API writes it, plus user_id, is_trip_cancelled, is_schedule_trip], "favourite_providers" [{user_id,
// provider_id}], "chats" [{trip_id, type (0 rider, 1 driver), message, created_at}], "emergency_contacts",
// "complaints", "saved_locations". It dispatches no driver: a trip's status moves only when a test or the seed sets it.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Registers handlers on the backend for rider routes. Each route passes through withUser, which
 * rejects an unknown user_id, or a sent token that does not match, with error code "451". The
 * handlers then read and change the JSON arrays in backend.data in place; list adds any missing
 * array first. Lookups go through find, which returns the first match, or filter, which returns
 * every match. Each reply is built by ok, which can carry one named value, or by fail, which
 * carries a numeric error code as a string.
 */
final class RideApi {
    /** The most emergency contacts a rider may keep (the screen hides its "add up to" note at this count). */
    static final int MAX_CONTACTS = 2;

    private RideApi() {
    }

    static void install(Backend backend) {
        JsonObject data = backend.data;
        backend.route("/usergettripstatus", call -> withUser(data, call, user -> {
            JsonObject trip = runningTrip(data, call.get("user_id"));
            return trip == null ? fail("409") : ok("trip", trip);
        }));
        backend.route("/get_provider_info", call -> withUser(data, call, user -> {
            JsonObject provider = find(list(data, "providers"), p -> idOf(p, "provider_id").equals(call.get("provider_id")));
            if (provider == null) return fail("410");
            JsonObject reply = ok("provider", provider);
            JsonObject trip = runningTrip(data, call.get("user_id"));
            if (trip != null && idOf(provider, "provider_id").equals(str(trip, "provider_id"))) reply.add("trip", trip);
            return reply;
        }));
        backend.route("/canceltrip", call -> withUser(data, call, user -> {
            JsonObject trip = userTrip(data, call);
            if (trip == null || flag(trip, "is_trip_completed") || flag(trip, "is_trip_cancelled")) return fail("411");
            trip.addProperty("is_trip_cancelled", 1);
            trip.addProperty("ongoing_trip_flag", 0);
            if (call.get("cancel_reason") != null) trip.addProperty("cancel_reason", call.get("cancel_reason"));
            return ok(null, null);
        }));
        // An empty list is answered as a failure (the screens show their "nothing here" text for it).
        backend.route("/getfuturetrip", call -> withUser(data, call, user -> listOrFail("scheduled_trips",
                filter(list(data, "trips"), t -> mine(t, call) && flag(t, "is_schedule_trip")
                        && !flag(t, "is_trip_cancelled") && !flag(t, "is_trip_completed")))));
        backend.route("/userhistory", call -> withUser(data, call, user -> listOrFail("trips",
                filter(list(data, "trips"), t -> mine(t, call)
                        && (flag(t, "is_trip_completed") || flag(t, "is_trip_cancelled"))))));
        backend.route("/usertripdetail", call -> withUser(data, call, user -> {
            JsonObject trip = userTrip(data, call);
            if (trip == null) return fail("412");
            JsonObject reply = ok("trip", trip);
            JsonObject provider = find(list(data, "providers"), p -> idOf(p, "provider_id").equals(str(trip, "provider_id")));
            if (provider != null) reply.add("provider", provider);
            return reply;
        }));
        backend.route("/usergiverating", call -> withUser(data, call, user -> {
            JsonObject trip = userTrip(data, call);
            float rating = call.get("rating") == null ? 0 : Float.parseFloat(call.get("rating"));
            JsonObject reply = trip == null ? fail("412") : rating < 1 || rating > 5 ? fail("413")
                    : !flag(trip, "is_trip_completed") ? fail("414") : flag(trip, "is_user_rated") ? fail("415") : null;
            if (reply != null) {
                reply.addProperty("message_code_", "The trip can not be rated (" + str(reply, "error_code") + ")");
                return reply;
            }
            trip.addProperty("rating", call.get("rating"));
            trip.addProperty("review", call.get("review") == null ? "" : call.get("review"));
            trip.addProperty("is_user_rated", 1);
            return ok(null, null);
        }));
        backend.route("/add_complaince", call -> withUser(data, call, user -> {
            if (blank(call.get("issue_title")) || blank(call.get("issue_text"))) return fail("416");
            JsonObject complaint = new JsonObject();
            complaint.addProperty("user_id", call.get("user_id"));
            complaint.addProperty("issue_title", call.get("issue_title"));
            complaint.addProperty("issue_text", call.get("issue_text"));
            list(data, "complaints").add(complaint);
            JsonObject reply = ok(null, null);
            reply.addProperty("message", "Your complaint has been received.");
            return reply;
        }));
        backend.route("/resend_receipt", call -> withUser(data, call, user -> {
            JsonObject trip = userTrip(data, call);
            if (trip == null || !flag(trip, "is_receipt_available")) return fail("417");
            backend.send("receipt of trip " + idOf(trip, "trip_id") + " mailed to " + str(user, "email"));
            return ok(null, null);
        }));
        backend.route("/get_favourite_provider", call -> withUser(data, call, user -> {
            JsonArray providers = new JsonArray();
            for (JsonElement f : list(data, "favourite_providers")) {
                JsonObject fav = f.getAsJsonObject();
                if (!str(fav, "user_id").equals(call.get("user_id"))) continue;
                JsonObject provider = find(list(data, "providers"), p -> idOf(p, "provider_id").equals(str(fav, "provider_id")));
                if (provider != null) providers.add(provider);
            }
            return ok("providers", providers);
        }));
        backend.route("/user_get_chats", call -> withUser(data, call, user -> userTrip(data, call) == null
                ? fail("412") : ok("chats", chats(data, call.get("trip_id")))));
        backend.route("/user_save_chat", call -> saveChat(data, call));
        backend.route("/get_emergency_contact_list", call -> withUser(data, call, user -> ok("emergency_contact_data",
                filter(list(data, "emergency_contacts"), c -> str(c, "user_id").equals(call.get("user_id"))))));
        backend.route("/add_emergency_contact", call -> withUser(data, call, user -> {
            JsonArray mine = filter(list(data, "emergency_contacts"), c -> str(c, "user_id").equals(call.get("user_id")));
            if (blank(call.get("phone"))) return fail("419");
            if (mine.size() >= MAX_CONTACTS) return fail("420");
            JsonObject contact = new JsonObject();
            contact.addProperty("_id", UUID.randomUUID().toString());
            contact.addProperty("user_id", call.get("user_id"));
            contact.addProperty("name", call.get("name"));
            contact.addProperty("phone", call.get("phone"));
            contact.addProperty("is_always_share_ride_detail", "1".equals(call.get("is_always_share_ride_detail")) ? 1 : 0);
            list(data, "emergency_contacts").add(contact);
            return ok(null, null);
        }));
        backend.route("/update_emergency_contact", call -> withUser(data, call, user -> {
            JsonArray all = list(data, "emergency_contacts");
            JsonObject contact = find(all, c -> idOf(c, "_id").equals(call.get("emergency_contact_detail_id"))
                    && str(c, "user_id").equals(call.get("user_id")));
            if (contact == null) return fail("421");
            if ("0".equals(call.get("status"))) {
                all.remove(contact);
            } else if (call.get("is_always_share_ride_detail") != null) {
                contact.addProperty("is_always_share_ride_detail", "1".equals(call.get("is_always_share_ride_detail")) ? 1 : 0);
            }
            return ok(null, null);
        }));
        backend.route("/save_location", call -> withUser(data, call, user -> {
            JsonObject place = call.body.deepCopy();
            place.remove("token");
            list(data, "saved_locations").add(place);
            return ok(null, null);
        }));
    }

    /** A message of the rider to the driver of the trip ("trip_id"); the reply holds the trip's whole chat. */
    static Object saveChat(JsonObject data, Backend.Call call) {
        return withUser(data, call, user -> {
            if (userTrip(data, call) == null) return fail("412");
            if (blank(call.get("message"))) return fail("418");
            JsonObject chat = new JsonObject();
            chat.addProperty("trip_id", call.get("trip_id"));
            chat.addProperty("type", 0);
            chat.addProperty("message", call.get("message"));
            chat.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            list(data, "chats").add(chat);
            return ok("chats", chats(data, call.get("trip_id")));
        });
    }

    /** The reply of the handler for the caller's user; a failure when the user or the token (if sent) is unknown. */
    static Object withUser(JsonObject data, Backend.Call call, java.util.function.Function<JsonObject, Object> handler) {
        JsonObject user = find(list(data, "users"), u -> idOf(u, "user_id").equals(call.get("user_id")));
        if (user == null || (call.get("token") != null && !call.get("token").equals(str(user, "token")))) return fail("451");
        return handler.apply(user);
    }

    /** The user's trip in progress: accepted or waiting, not cancelled, not scheduled, not yet rated once completed. */
    private static JsonObject runningTrip(JsonObject data, String userId) {
        return find(list(data, "trips"), t -> str(t, "user_id").equals(userId) && !flag(t, "is_trip_cancelled")
                && !flag(t, "is_schedule_trip") && !(flag(t, "is_trip_completed") && flag(t, "is_user_rated")));
    }

    private static JsonObject userTrip(JsonObject data, Backend.Call call) {
        return find(list(data, "trips"), t -> mine(t, call) && idOf(t, "trip_id").equals(call.get("trip_id")));
    }

    private static JsonArray chats(JsonObject data, String tripId) {
        return filter(list(data, "chats"), c -> str(c, "trip_id").equals(tripId));
    }

    private static boolean mine(JsonObject trip, Backend.Call call) {
        return str(trip, "user_id").equals(call.get("user_id"));
    }

    static JsonArray list(JsonObject data, String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray items, Predicate<JsonObject> test) {
        for (JsonElement e : items) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray filter(JsonArray items, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (test.test(e.getAsJsonObject())) out.add(e);
        }
        return out;
    }

    /** The record's own id ("user_id", "trip_id", "provider_id" ...), else its "_id". */
    private static String idOf(JsonObject o, String key) {
        return o.has(key) ? str(o, key) : str(o, "_id");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean flag(JsonObject o, String key) {
        String v = str(o, key);
        return v.equals("1") || v.equals("true");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject ok(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (name != null) o.add(name, value);
        return o;
    }

    private static JsonObject listOrFail(String name, JsonArray items) {
        return items.size() == 0 ? fail("422") : ok(name, items);
    }

    static JsonObject fail(String errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error_code", errorCode);
        return o;
    }
}
