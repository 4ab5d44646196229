// Stand-in (stubs/backend): the server's side of Google's geocoding request, from the seed file's places.
// "places" [{formatted_address, lat, lng, locality, administrative_area_level_1, country, country_code}]:
// ?address=TEXT finds the places whose address holds every word of TEXT (bounded by components=country:CC),
// ?latlng=LAT,LNG the nearest place within 25 km; each result in Google's shape.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Locale;

/**
 * Answers geocoding lookups from the seed's places and needs no API key, unlike Google's service,
 * which refuses a request without one.
 */
final class GeocodingApi {
    private static final double NEAR_KM = 25;

    private GeocodingApi() {
    }

    static void install(Backend backend) {
        backend.route("/maps/api/geocode/json", call -> {
            JsonArray places = RideApi.list(backend.data, "places");
            JsonArray results = new JsonArray();
            String address = call.get("address");
            String latLng = call.get("latlng");
            if (address != null && !address.trim().isEmpty()) {
                // Only a single country: filter is read; Google's service also takes several
                // components joined by a pipe.
                String country = call.get("components") == null ? "" : call.get("components").replace("country:", "");
                String[] words = address.toLowerCase(Locale.ROOT).split("[\\s,]+");
                for (JsonElement e : places) {
                    JsonObject place = e.getAsJsonObject();
                    String text = RideApi.str(place, "formatted_address").toLowerCase(Locale.ROOT);
                    boolean all = country.isEmpty() || country.equalsIgnoreCase(RideApi.str(place, "country_code"));
                    // A place matches only when its address contains every query word, with none
                    // of Google's tolerance for partial or misspelt addresses.
                    for (String word : words) all &= text.contains(word);
                    if (all) results.add(result(place));
                }
            } else if (latLng != null && latLng.contains(",")) {
                double lat = Double.parseDouble(latLng.split(",")[0].trim());
                double lng = Double.parseDouble(latLng.split(",")[1].trim());
                JsonObject nearest = null;
                // Gives at most the one nearest place within 25 km, where Google's reverse lookup
                // returns several results.
                double best = NEAR_KM;
                for (JsonElement e : places) {
                    JsonObject place = e.getAsJsonObject();
                    double d = km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                    if (d <= best) {
                        best = d;
                        nearest = place;
                    }
                }
                if (nearest != null) results.add(result(nearest));
            } else {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "INVALID_REQUEST");
                reply.add("results", results);
                return reply;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            reply.add("results", results);
            return reply;
        });
    }

    /** One place in Google's result shape. */
    private static JsonObject result(JsonObject place) {
        JsonObject r = new JsonObject();
        r.addProperty("formatted_address", RideApi.str(place, "formatted_address"));
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        r.add("geometry", geometry);
        JsonArray components = new JsonArray();
        for (String type : new String[] {"locality", "administrative_area_level_1", "country"}) {
            if (!place.has(type)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("long_name", RideApi.str(place, type));
            c.addProperty("short_name", type.equals("country") ? RideApi.str(place, "country_code") : RideApi.str(place, type));
            JsonArray types = new JsonArray();
            types.add(type);
            types.add("political");
            c.add("types", types);
            components.add(c);
        }
        r.add("address_components", components);
        return r;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
