/*
 * Entry screen that shows the app version, the selected language and a country phone code with its
 * flag. Any of the country, register or sign-in controls opens RegisterActivity, and the language
 * controls open a dialog that can restart the app. onCreate first tries to find the country from
 * the mobile network's ISO code. If that finds nothing, the location helper connects once
 * permission is granted (request code 2), and its last location is reverse-geocoded. This uses the
 * device Geocoder on a background task when one is present, or otherwise an HTTP geocode request
 * whose response comes back under code 91. The country name from either path is matched against
 * Country.getCountryList().
 */
package com.renlaro.rider;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlaro.rider.components.LanguageDialog;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import network.ApiRequest;
import session.Country;
import updater.AppUpdater;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;
import util.KalmanLocationFilter;
import util.LocationHelper;

public class MainActivity extends BaseActivity implements LocationHelper.ApiCallback
{

    /**
     * Shared static fix. onConnected assigns it from the helper's last location, and
     * ReverseGeocodeTask reads it. updateLocation overwrites its coordinates in place with
     * filtered values, so any holder of the same Location object sees the smoothed position.
     */
    public static Location currentLocation;

    private MyFontTextView signInText, registerText, versionText, languageText;
    private ImageView countryFlagImage, countryFlag, chooseFlagImage, languageIcon;
    private MyFontTextViewMedium countryCodeText;
    /**
     * An empty string means no country has matched yet. onConnected only starts geocoding while it
     * is empty, so a match from the network ISO in onCreate skips geocoding entirely.
     */
    private String countryCode = "";

    private LinearLayout contactNumberLayout, changeLanguageLayout, mainImageLayout;
    private LocationHelper locationHelper;
    private KalmanLocationFilter locationFilter;

    private LanguageDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The helper reports back through this activity's LocationHelper.ApiCallback methods.
        // Connecting is deferred to checkLocationPermission, which runs in onStart.
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);

        mainImageLayout = (LinearLayout) findViewById(R.id.llMainImage);
        if (AppUtils.isAlternateBrand())
            mainImageLayout.setBackground(getResources().getDrawable(R.drawable.eber_sp_feres));

        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        languageText.setOnClickListener(this);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageRaw);
        changeLanguageLayout.setOnClickListener(this);

        versionText = (MyFontTextView) findViewById(R.id.tvVersion);

        signInText = (MyFontTextView) findViewById(R.id.tvSingIn);
        countryFlag = (ImageView) findViewById(R.id.ivCountryFlag);

        registerText = (MyFontTextView) findViewById(R.id.tvRegister);

        countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvCountryCode);
        countryFlagImage = (ImageView) findViewById(R.id.ivCountryFlag);
        chooseFlagImage = (ImageView) findViewById(R.id.ivChooseflag);
        languageIcon = (ImageView) findViewById(R.id.ivlanguageicon);
        contactNumberLayout = (LinearLayout) findViewById(R.id.llContactNumber);
        contactNumberLayout.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        countryFlagImage.setOnClickListener(this);
        chooseFlagImage.setOnClickListener(this);
        registerText.setOnClickListener(this);
        signInText.setOnClickListener(this);

        // The boolean result is ignored here. On a resolvable error the dialog is shown and
        // creation continues, while an unresolvable error finishes the activity.
        checkPlayServices();
        versionText.setText(getResources().getString(R.string.text_version) + " " + getAppVersion());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Created once, so the filter's state builds up across every fix passed through
        // updateLocation.
        locationFilter = new KalmanLocationFilter(25.0f);
        detectNetworkCountry();
        setLanguageFlag();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so returning to the screen either reconnects the helper or asks for
        // permission again. It pairs with the disconnect in onStop.
        checkLocationPermission();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        locationHelper.disconnect();
        AppLog.log("RegisterActivity", "GoogleApiClient is Disconnected");
    }

    /**
     * Sends a Geocoding API request for the coordinates using the session's API key. Request code
     * 91 routes the body to onResponse and then parseGeocodeResponse. Any exception here is
     * dropped, and the country simply stays unset.
     */
    private void requestGeocode(LatLng latLng)
    {
        try
        {
            String geocodeAPI = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
            // For example, latitude 9.5 and longitude 38.25 produce "9.5,38.25&key=" followed by
            // the key.
            String geocodeRequest = latLng.latitude + "," + latLng.longitude + "&key=" + session.getGoogleApiKey();
            String url = geocodeAPI + geocodeRequest;
            new ApiRequest(this, url, null, 91, this, "GET");

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Asks only when neither coarse nor fine location is granted. If either one is held, the
     * helper connects straight away.
     */
    private void checkLocationPermission()
    {
        // Request code 2 is checked again in onRequestPermissionsResult and onActivityResult
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        else
            locationHelper.connect();
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * library's dialog with request code 12, and any other error logs and closes the activity.
     */
    private boolean checkPlayServices()
    {
        int resultCode;
        {
            GoogleApiAvailability play = GoogleApiAvailability.getInstance();

            resultCode = play.isGooglePlayServicesAvailable(this);

            if (resultCode != ConnectionResult.SUCCESS)
            {
                if (play.isUserResolvableError(resultCode))
                    play.getErrorDialog(this, resultCode, 12).show();
                else
                {
                    AppLog.log("Google Paly Service", "This device is not supported.");
                    finish();
                }
                return false;
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // A cancelled permission request can deliver an empty results array, and
        // handlePermissionResult reads index 0, so empty results are skipped.
        if (results.length > 0 && requestCode == 2)
            handlePermissionResult(results);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings dialog opened from handlePermissionResult uses code 2 as well. Coming back
        // from it re-runs the check, so a permission granted in settings connects the helper.
        if (requestCode == 2)
            checkLocationPermission();
    }

    /**
     * Runs the platform Geocoder off the main thread on the static currentLocation and asks for at
     * most one address. The en-US locale makes the returned country name come back in English for
     * the case-insensitive comparison in selectCountry.
     */
    protected class ReverseGeocodeTask extends AsyncTask<String, Void, Address>
    {
        @Override
        protected Address doInBackground(String... params)
        {
            Geocoder geocoder = new Geocoder(MainActivity.this, new Locale("en", "US"));
            try
            {
                List<Address> addressResults = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);

                if (addressResults != null && !addressResults.isEmpty())
                    return addressResults.get(0);
            }
            catch (IOException e)
            {
                AppLog.handleException("RegisterActivity", e);
                // Publishes with no values. onProgressUpdate only calls super, so a geocoder IO
                // failure ends with a null result and nothing is shown.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Address result)
        {
            // Runs on the UI thread. A null address or a missing country name leaves the current
            // code and flag unchanged.
            if (result != null && result.getCountryName() != null)
            {
                selectCountry(result.getCountryName());
                AppLog.log("RegisterActivity", "countryName= " + result.getCountryName());
            }
        }
    }

    /**
     * Scans the country list in order, upper-casing both sides, so "india" matches "India". The
     * first match sets the code, text and flag and stops. If nothing matches, the previous values
     * stay and countryCode may remain empty.
     */
    private void selectCountry(String country)
    {
        for (Country myCountry : Country.getCountryList())
            if (myCountry.getName().toUpperCase().equals(country.toUpperCase().toString()))
            {
                countryCode = myCountry.getPhoneCode();
                countryCodeText.setText(myCountry.getPhoneCode());
                countryFlag.setImageResource(myCountry.getFlagResource());
                AppLog.log("MYCOUNTRY", myCountry.getName());
                break;
            }

    }

    @Override
    public void onClick(View v)
    {
        // Six controls share one target, so tapping the flag, code, number row, register or
        // sign-in all open RegisterActivity with a right-to-left slide.
        switch (v.getId())
        {
            case R.id.ivChooseflag:
            case R.id.llContactNumber:
            case R.id.tvCountryCode:
            case R.id.ivCountryFlag:
            case R.id.tvRegister:
            case R.id.tvSingIn:
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.ChangeLanguageRaw:
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers this activity to receive onConnectivityChanged, which toggles the internet
        // dialog.
        setNetworkListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onLocationReady()
    {
        hideLocationDialog();
    }

    @Override
    public void onLocationFailed()
    {
        showLocationDialog();
    }

    @Override
    public void onBackNavigation()
    {

    }

    @Override
    public void onLocationChanged(boolean isEnable)
    {
        if (isEnable)
            hideLocationDialog();
        else
            showLocationDialog();
    }

    @Override
    public void onConnectivityChanged(boolean isEnable)
    {
        if (isEnable)
            hideInternetDialog();
        else
            showInternetDialog();
    }

    @Override
    public void onResponse(String result, int method)
    {
        // Empty responses are dropped, and only the geocode request (code 91) is handled.
        if (TextUtils.isEmpty(result))
            return;
        if (method == 91)
        {
            AppLog.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", result);
            parseGeocodeResponse(result);
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        AppLog.log("MainActivity", "GoogleApiClient is Connected Successfully");

        // The last location can be null, for example before any fix exists. In that case no
        // geocoding starts and the country stays whatever detectNetworkCountry set.
        currentLocation = locationHelper.getLastLocation();

        if (currentLocation != null && TextUtils.isEmpty(countryCode))
        {
                // The device Geocoder is preferred. The HTTP path is used only when
                // Geocoder.isPresent() reports no backend.
                if (Geocoder.isPresent())
                    new ReverseGeocodeTask().execute();
                else
                    requestGeocode(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        AppLog.log("MainActivity", "GoogleApiClient is Failed to Connect ");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        AppLog.log("MainActivity", "GoogleApiClient is Connection Suspended ");
    }

    private void handlePermissionResult(int[] grant)
    {
        // Only the first entry is inspected. In checkLocationPermission's request array that entry
        // is ACCESS_FINE_LOCATION.
        if (grant[0] == PackageManager.PERMISSION_GRANTED)
            locationHelper.connect();
        else if (grant[0] == PackageManager.PERMISSION_DENIED)
        {
            // The rationale dialog is used only when the system would explain both permissions.
            // Otherwise, as after a "don't ask again" denial, the settings dialog is opened with
            // code 2, which onActivityResult handles.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                showPermissionDialog(this);
            else
                showPermissionSettingsDialog(2);
        }
    }

    /**
     * Matches the network ISO from TelephonyManager against each country's ISO code
     * case-insensitively, so "in" matches "IN". An empty ISO, as with no cellular network, skips
     * the scan. In the default brand, a match whose phone code is "+255" also triggers
     * showAppUpdate.
     */
    private void detectNetworkCountry()
    {
        String countryIso = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryIso))
        {
            for (Country country : Country.getCountryList())
            {
                if (country.getIsoCode().toUpperCase().equals(countryIso.toUpperCase().toString()))
                {
                    countryCode = country.getPhoneCode();
                    countryCodeText.setText(country.getPhoneCode());
                    countryFlag.setImageResource(country.getFlagResource());

                    if (!AppUtils.isAlternateBrand())
                    {
                        if (country.getPhoneCode().equals("+255"))
                            showAppUpdate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * The first non-null fix becomes currentLocation itself. Every fix, including that first one,
     * is then fed to the filter with its accuracy and time, and the filtered latitude, longitude
     * and accuracy are written back into currentLocation. Null fixes are ignored.
     */
    private void updateLocation(Location location)
    {
        if (location == null)
            return;

        if (currentLocation == null)
            currentLocation = location;

        locationFilter.update(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());

    }
    @Override
    public void onLocationChanged(Location location)
    {
        updateLocation(location);
    }


    /**
     * Any exception from the updater is swallowed, so the update check cannot interrupt the entry
     * screen.
     */
    private void showAppUpdate()
    {
        try
        {
            AppUpdater.showUpdate(this, getPackageName(), 4987, false, true);
        }
        catch (Exception ex)
        {
              /* Do Nothing */
        }
    }

    private void showLanguageDialog()
    {
        // Prevents a second dialog from stacking on top of one that is already showing.
        if (languageDialog != null && languageDialog.isShowing())
            return;
        languageDialog = new LanguageDialog(this)
        {
            @Override
            public void onLanguageSelected(String language, String code)
            {
                languageText.setText(getResources().getString(R.string.text_continue_or_cont) + " " + language);
                if (!TextUtils.equals(session.getLanguageCode(), code))
                {
                    AppLog.log("MainActivity", code);
                    session.setLanguageCode(code);
                    finishAffinity();
                    restartApp();
                }
                dismiss();
            }
        };

        languageDialog.show();
    }
    private void parseGeocodeResponse(String response)
    {
        try
        {
            // A non-empty "formatted_address" leads to selectCountry with the "country" entry. An
            // empty one shows a toast, and a null map falls back to "Ethiopia" only for the
            // alternate brand. If "formatted_address" is absent, toString() throws a
            // NullPointerException, which the RuntimeException catch logs.
            HashMap map = AddressParser.parseGeocode(response);
            if (map != null)
            {
                if(!map.get("formatted_address").toString().isEmpty())
                {
                    selectCountry(String.valueOf(map.get("country")));
                    AppUtils.removeProgressDialog();
                }
                else
                    AppUtils.showToast("Can't get location please give valid location.", MainActivity.this);
            }
            else if(AppUtils.isAlternateBrand())
                selectCountry("Ethiopia");
        }
        catch (RuntimeException e)
        {
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Reads two parallel arrays, language codes and display names, with the alternate brand
     * swapping in its own pair after recycling the defaults. It finds the index whose code equals
     * the session's language code. For example, with codes ["en","ar"], names ["English","Arabic"]
     * and session code "ar", index 1 shows "Arabic" and loads flag_sd. Any other name gets the
     * united_kingdom drawable, and when nothing matches the label and icon are left alone.
     */
    private void setLanguageFlag()
    {
        TypedArray imgs = getResources().obtainTypedArray(R.array.language_code);
        TypedArray imgNames = getResources().obtainTypedArray(R.array.language_name);
        if (AppUtils.isAlternateBrand())
        {
            imgs.recycle();
            imgNames.recycle();
            imgs = getResources().obtainTypedArray(R.array.language_code_feres);
            imgNames = getResources().obtainTypedArray(R.array.language_name_feres);
        }
        int count = imgs.length();

        for (int i = 0; i < count; i++)
        {
            if (TextUtils.equals(session.getLanguageCode(), imgs.getString(i)))
            {
                languageText.setText(getResources().getString(R.string.text_continue_or_cont) + " " + imgNames.getString(i));
                if (imgNames.getString(i).equals("Arabic"))
                {
                    Glide.with(getApplicationContext()).load(R.drawable.flag_sd)
                            .dontAnimate()
                            .override(50, 50)
                            .into(languageIcon);
                }
                else
                {
                    Glide.with(getApplicationContext()).load(R.drawable.united_kingdom)
                            .dontAnimate()
                            .override(50, 50)
                            .into(languageIcon);
                }
                break;
            }
        }
        // Both arrays are recycled after the loop, whichever pair was loaded.
        imgs.recycle();
        imgNames.recycle();

    }


}
