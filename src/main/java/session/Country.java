/*
 * Describes a country offered at sign-up, and holds the fixed list of them. Each Country keeps its
 * name, dialling code with a leading "+", ISO code and flag drawable in final fields, so a Country
 * cannot change once built.
 */
package session;

import com.renlaro.rider.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A country the app can sign up from: its name, phone code, ISO code and flag.
 */
public class Country {
    /**
     * Arrays.asList gives a fixed-size list: add or remove on it throws
     * UnsupportedOperationException. The order here is the order callers receive.
     */
    private static final List<Country> COUNTRIES = Arrays.asList(
            new Country("Ethiopia", "+251", "ET", R.drawable.flag_et),
            new Country("Sudan", "+249", "SD", R.drawable.flag_sd),
            new Country("South Sudan", "+211", "SS", R.drawable.flag_ss),
            new Country("Kenya", "+254", "KE", R.drawable.flag_ke),
            new Country("Tanzania", "+255", "TZ", R.drawable.flag_tz),
            new Country("Uganda", "+256", "UG", R.drawable.flag_ug),
            new Country("Rwanda", "+250", "RW", R.drawable.flag_rw),
            new Country("Somalia", "+252", "SO", R.drawable.flag_so),
            new Country("Djibouti", "+253", "DJ", R.drawable.flag_dj),
            new Country("Eritrea", "+291", "ER", R.drawable.flag_er),
            new Country("Egypt", "+20", "EG", R.drawable.flag_eg),
            new Country("United Kingdom", "+44", "GB", R.drawable.united_kingdom),
            new Country("United States", "+1", "US", R.drawable.flag_us));

    private final String name;
    private final String phoneCode;
    private final String isoCode;
    private final int flagResource;

    public Country(String name, String phoneCode, String isoCode, int flagResource) {
        this.name = name;
        this.phoneCode = phoneCode;
        this.isoCode = isoCode;
        this.flagResource = flagResource;
    }

    /**
     * Each call returns a new ArrayList, so callers may sort, filter or add to it without touching
     * the shared list. The Country objects in it are shared, which is harmless because they are
     * immutable.
     */
    public static List<Country> getCountryList() {
        return new ArrayList<>(COUNTRIES);
    }

    public String getName() {
        return name;
    }

    /**
     * Includes the "+", for example "+251", not only the digits.
     */
    public String getPhoneCode() {
        return phoneCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public int getFlagResource() {
        return flagResource;
    }
}
