/*
 * Starts a nested list activity for a result, passing the optional title in the intent. That
 * activity lists each country as its name and phone code, and a tap sends the chosen country back
 * and closes it. The picker object itself only holds the caller and the title until show() is
 * called.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlaro.rider.R;

import java.util.ArrayList;
import java.util.List;

import session.Country;

/**
 * Lets the user pick their country from the app's country list. The choice comes back to the
 * calling activity's onActivityResult with request code 1203 and the extras KEY_COUNTRY_NAME,
 * KEY_COUNTRY_ISD_CODE (the phone code, "+251") and KEY_COUNTRY_FLAG (the flag's drawable).
 */
public class CountryPicker {

    public static final int REQUEST_CODE = 1203;
    public static final String KEY_COUNTRY_NAME = "KEY_COUNTRY_NAME";
    public static final String KEY_COUNTRY_ISD_CODE = "KEY_COUNTRY_ISD_CODE";
    public static final String KEY_COUNTRY_FLAG = "KEY_COUNTRY_FLAG";
    private static final String KEY_TITLE = "KEY_TITLE";

    private final Activity activity;
    /**
     * May stay null; the list screen then falls back to its default choose-country title.
     */
    private String title;

    public CountryPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so the calls chain, as in new CountryPicker(activity).setTitle(text).show().
     */
    public CountryPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show() {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(KEY_TITLE, title);
        // If the user leaves without tapping, the screen finishes with no result set, so the
        // caller gets RESULT_CANCELED and no extras.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The list screen; a tap returns the country and closes it. */
    public static class PickerActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.common_dialog_list);
            String title = getIntent().getStringExtra(KEY_TITLE);
            ((TextView) findViewById(R.id.tvDialogTitle)).setText(TextUtils.isEmpty(title) ? getString(R.string.common_choose_country) : title);
            final List<Country> countries = Country.getCountryList();
            // The rows keep the order of countries, so a tapped position indexes that list
            // directly: row 0 is countries.get(0).
            List<String> rows = new ArrayList<>();
            for (Country country : countries) {
                rows.add(country.getName() + " (" + country.getPhoneCode() + ")");
            }
            ListView listView = findViewById(R.id.lvDialogItems);
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.common_item_dialog_list, R.id.tvDialogItem, rows));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Country country = countries.get(position);
                Intent data = new Intent();
                data.putExtra(KEY_COUNTRY_NAME, country.getName());
                data.putExtra(KEY_COUNTRY_ISD_CODE, country.getPhoneCode());
                data.putExtra(KEY_COUNTRY_FLAG, country.getFlagResource());
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }
}
