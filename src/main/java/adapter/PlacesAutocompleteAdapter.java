/*
 * Supplies address suggestions to an autocomplete field. The Filter runs findPlaces on its worker
 * thread. findPlaces builds a geocoding request from the typed text and the optional bounds and
 * country, then parses each result into a description, coordinates and a country/city string.
 * publishResults copies these, on the UI thread, into the suggestion list and the two lookup maps.
 * getView and the lookup methods read those maps by suggestion text, and setBounds and setCountry
 * apply from the next filtering.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import session.SessionManager;
import util.AppLog;

/**
 * Address suggestions for the typed text of an AutoCompleteTextView, from the geocoding service,
 * biased to the bounds and limited to the country set on it. Each suggestion row carries its
 * coordinates ("lat,lng") in R.id.tvPlaceLatLng; getLatLngString and getCountryCityString give the
 * same details for a suggestion's text.
 */
public class PlacesAutocompleteAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "PlacesAutocomplete";
    /**
     * The request is built as this prefix, the URL-encoded text, then the key and the optional
     * bounds and components parameters.
     */
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    private final Context context;
    /**
     * Replaced on each publishResults and kept in the order the service returned the results.
     */
    private final List<String> suggestions = new ArrayList<>();
    /**
     * Keyed by description. publishResults only adds to this map and never clears it, so
     * suggestions from earlier searches still resolve. A description that returns again keeps the
     * coordinates from its latest search.
     */
    private final Map<String, String> latLngs = new HashMap<>();
    private final Map<String, String> countryCities = new HashMap<>();
    /**
     * Set from the caller's thread and read on the filter's worker thread. While null, no bounds
     * parameter is sent.
     */
    private RectangularBounds bounds;
    private String country;

    public PlacesAutocompleteAdapter(Context context) {
        this.context = context;
    }

    public void setBounds(RectangularBounds bounds) {
        this.bounds = bounds;
    }

    /** Limits the suggestions to one country (its ISO code); empty or null for any country. */
    public void setCountry(String country) {
        this.country = country;
    }

    /** "lat,lng" of a suggestion shown by this adapter, or "" for any other text. */
    public String getLatLngString(String description) {
        String latLng = latLngs.get(description);
        return latLng != null ? latLng : "";
    }

    /** "country,city,countryCode" of a suggestion shown by this adapter, or "" for any other text. */
    public String getCountryCityString(String description) {
        String countryCity = countryCities.get(description);
        return countryCity != null ? countryCity : "";
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_place_autocomplete, parent, false);
        // The coordinate line is looked up by the same description text, so a row shows "" for
        // text that this adapter never published.
        String description = getItem(position);
        ((MyFontTextView) view.findViewById(R.id.tvPlaceName)).setText(description);
        ((MyFontTextView) view.findViewById(R.id.tvPlaceLatLng)).setText(getLatLngString(description));
        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter object. All of them share this adapter's lists and maps.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text sends no request and leaves the count at 0, which
                // publishResults handles as no match.
                if (constraint != null && constraint.length() > 0) {
                    List<String[]> places = findPlaces(constraint.toString());
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The list is cleared before either branch, so an empty
                // result also empties the dropdown.
                suggestions.clear();
                if (results != null && results.count > 0) {
                    for (String[] place : (List<String[]>) results.values) {
                        suggestions.add(place[0]);
                        latLngs.put(place[0], place[1]);
                        countryCities.put(place[0], place[2]);
                    }
                    // notifyDataSetChanged redraws the dropdown with the new rows.
                    // notifyDataSetInvalidated, on the other branch, reports that there is nothing
                    // to show.
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // getItem returns the description String, so picking a suggestion puts its
                // description into the field.
                return resultValue == null ? "" : resultValue.toString();
            }
        };
    }

    /** Runs on the filter's worker thread: each place as {description, "lat,lng", "country,city,code"}. */
    private List<String[]> findPlaces(String text) {
        // On any failure this list returns empty, or holds only the places parsed before the
        // failure.
        List<String[]> places = new ArrayList<>();
        try {
            // URLEncoder turns spaces into '+', so the text "10 Main St" is sent as
            // address=10+Main+St.
            StringBuilder url = new StringBuilder(GEOCODE_URL).append(URLEncoder.encode(text, "UTF-8"))
                    .append("&key=").append(SessionManager.getGoogleApiKey());
            if (bounds != null) {
                LatLng southWest = bounds.getSouthwest();
                LatLng northEast = bounds.getNortheast();
                // The bounds value is "swLat,swLng|neLat,neLng" with the pipe encoded as %7C. For
                // example, south-west 1.2,103.6 and north-east 1.5,104.1 give
                // &bounds=1.2,103.6%7C1.5,104.1.
                url.append("&bounds=").append(southWest.latitude).append(',').append(southWest.longitude)
                        .append(URLEncoder.encode("|", "UTF-8"))
                        .append(northEast.latitude).append(',').append(northEast.longitude);
            }
            if (country != null && !country.isEmpty()) {
                // The country code is appended as it is, without encoding.
                url.append("&components=country:").append(country);
            }
            String reply = ApiRequest.get(url.toString());
            // A null reply gives an empty list and so an empty dropdown.
            if (reply == null) {
                return places;
            }
            JSONArray results = new JSONObject(reply).optJSONArray("results");
            // A reply without a results array, such as an error status, yields no places.
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // getJSONObject throws if geometry or location is missing. The catch below then
                // ends the loop, and the places added so far are still returned.
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                String countryName = "", countryCode = "", city = "";
                JSONArray components = result.optJSONArray("address_components");
                for (int j = 0; components != null && j < components.length(); j++) {
                    JSONObject component = components.getJSONObject(j);
                    // The types array is matched as its JSON text, so a type is found by its
                    // quoted name. For example, ["locality","political"] contains "\"locality\"".
                    String types = String.valueOf(component.optJSONArray("types"));
                    if (types.contains("\"country\"")) {
                        countryName = component.optString("long_name");
                        countryCode = component.optString("short_name");
                    } else if (types.contains("\"locality\"") || (city.isEmpty() && types.contains("\"administrative_area_level_1\""))) {
                        city = component.optString("long_name");
                    }
                }
                // lat and lng are joined by a comma, for example "1.3521,103.8198". When country
                // and city are both missing, the third string is just ",,".
                places.add(new String[]{result.getString("formatted_address"),
                        location.getDouble("lat") + "," + location.getDouble("lng"),
                        countryName + "," + city + "," + countryCode});
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // Only JSON and encoding errors are caught; the places parsed before the error are
            // still returned.
            AppLog.handleException(TAG, e);
        }
        return places;
    }
}
