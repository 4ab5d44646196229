/*
 * Edits rider preferences stored in SessionManager. These are three notification-sound switches,
 * saved home and work places, the app language, and a link to the add-email screen; the screen
 * also shows the app version. Clearing a place posts an empty address with zero coordinates to
 * set_home_address under request code 59. isHomeAddress records which place was sent, so
 * handleDeleteResponse updates the matching row. Choosing a different language stores its code and
 * restarts the app. Saving a place through PlaceNameDialog updates the row label and shows its
 * delete link.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.renlaro.rider.components.LanguageDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.PlaceNameDialog;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    //region Variables
    SwitchCompat tripStatusSoundSwitch, driverArrivedSoundSwitch, pushSoundSwitch;
    private MyFontTextView versionText, languageText;
    private LinearLayout homeLayout, workLayout, setHomeLayout, setWorkLayout, changeLanguageLayout, setUpEmailLayout;
    private MyFontTextView deleteHomeText, deleteWorkText, settingHomeText, settingWorkText;
    private PlaceNameDialog addressDialog;
    /**
     * This is written by deleteAddress and read by handleDeleteResponse, so it holds the kind of
     * the most recent delete request.
     */
    private boolean isHomeAddress;
    private LanguageDialog languageDialog;
    private MyAppTitleFontTextView setUpEmailText;
    private ImageView setUpEmailIcon;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        tripStatusSoundSwitch = (SwitchCompat) findViewById(R.id.switchTripStatusSound);
        driverArrivedSoundSwitch = (SwitchCompat) findViewById(R.id.switchDriverArrivedSound);
        pushSoundSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        homeLayout = (LinearLayout) findViewById(R.id.llHome);
        workLayout = (LinearLayout) findViewById(R.id.llWork);
        setHomeLayout = (LinearLayout) findViewById(R.id.llSettingHome);
        setWorkLayout = (LinearLayout) findViewById(R.id.llSettingWork);
        deleteHomeText = (MyFontTextView) findViewById(R.id.tvDeleteHome);
        deleteWorkText = (MyFontTextView) findViewById(R.id.tvDeleteWork);
        settingHomeText = (MyFontTextView) findViewById(R.id.tvSettingHome);
        settingWorkText = (MyFontTextView) findViewById(R.id.tvSettingWork);
        setUpEmailText  = (MyAppTitleFontTextView) findViewById(R.id.tvSetUpEmail);
        setUpEmailIcon  = (ImageView) findViewById(R.id.ivSetUpEmail);
        setUpEmailLayout = (LinearLayout) findViewById(R.id.llSetUpEmail);

        // The email row, its icon and its label all lead to the same onClick case.
        setUpEmailLayout.setOnClickListener(this);
        setUpEmailIcon.setOnClickListener(this);
        setUpEmailText.setOnClickListener(this);

        pushSoundSwitch.setOnCheckedChangeListener(this);
        driverArrivedSoundSwitch.setOnCheckedChangeListener(this);
        tripStatusSoundSwitch.setOnCheckedChangeListener(this);
        setWorkLayout.setOnClickListener(this);
        setHomeLayout.setOnClickListener(this);
        deleteHomeText.setOnClickListener(this);
        deleteWorkText.setOnClickListener(this);
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        changeLanguageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageRaw);
        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        languageText.setOnClickListener(this);
        changeLanguageLayout.setOnClickListener(this);


        // Sets the language label from the stored code before the rest of the screen is filled in.
        loadLanguage();

        // The listeners are already attached. If a stored value differs from the layout default,
        // onCheckedChanged fires and writes that same value back to SessionManager.
        tripStatusSoundSwitch.setChecked(SessionManager.isTripStatusSoundOn());
        driverArrivedSoundSwitch.setChecked(SessionManager.isDriverArrivedSoundOn());
        pushSoundSwitch.setChecked(SessionManager.isPushSoundOn());
        versionText.setText(getAppVersion());
        // Shows a stored place name and its delete link only for places whose address is
        // non-empty.
        refreshAddressViews();
        // Both place rows are made visible whether or not an address is stored.
        homeLayout.setVisibility(View.VISIBLE);
        workLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network and approval listeners are registered again on every resume.
        setNetworkListener(this);
        registerApprovalListener(this);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {

        switch (requestCode) {
            // 59 is the request code used by deleteAddress for both home and work.
            case 59:
                AppLog.log("DELETE_ADDRESS", response);
                handleDeleteResponse(response);
                break;

        }
    }

    @Override
    public void setProgressVisible(boolean loading) {

        if (loading) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }

    @Override
    public void onApproved() {
        handleApproved();
    }

    @Override
    public void onBackNavigation() {

        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Each switch writes its new state to SessionManager at once; no request is sent.
        switch (compoundButton.getId()) {
            case R.id.switchPushNotificationSound:
                if (b) {
                    SessionManager.setPushSound(true);
                } else {
                    SessionManager.setPushSound(false);
                }
                break;

            case R.id.switchDriverArrivedSound:
                if (b) {
                    SessionManager.setDriverArrivedSound(true);
                } else {
                    SessionManager.setDriverArrivedSound(false);
                }
                break;

            case R.id.switchTripStatusSound:
                if (b) {
                    SessionManager.setTripStatusSound(true);
                } else {
                    SessionManager.setTripStatusSound(false);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        // The set-place rows open PlaceNameDialog, and the delete links send the clear request for
        // home (true) or work (false).
        switch (v.getId()) {
            case R.id.llSettingHome:
                showAddressDialog(true);
                break;

            case R.id.llSettingWork:
                showAddressDialog(false);
                break;

            case R.id.tvDeleteHome:
                deleteAddress(true);
                break;

            case R.id.tvDeleteWork:
                deleteAddress(false);
                break;

            case R.id.tvLanguage:
                showLanguageDialog();
                break;

            // The language label and its row open the same dialog; showLanguageDialog keeps a
            // second one from opening.
            case R.id.ChangeLanguageRaw:
                showLanguageDialog();
                break;

            case R.id.ivSetUpEmail:
            case R.id.tvSetUpEmail:
            case R.id.llSetUpEmail:
                openAddEmail();
                break;

        }

    }
    //endregion

    //region Helper
    /**
     * Opens the add email screen.
     */
    public void openAddEmail() {
        startActivity(new Intent(this, AddEmailActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void dismissAddressDialog() {

        if (addressDialog != null && addressDialog.isShowing()) {
            addressDialog.dismiss();
            addressDialog = null;
        }

    }

    /**
     * The place kind is recorded before the request is built, because the response handler has no
     * other way to tell home from work.
     */
    private void deleteAddress(boolean isHome) {
        isHomeAddress = isHome;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.accumulate("user_id", SessionManager.getUserId());
            jsonObj.accumulate("token", SessionManager.getSessionToken());

            // Clearing an address sends it empty with zero coordinates
            if (isHome) {
                jsonObj.accumulate("home_address", "");
                jsonObj.accumulate("home_latitude", 0);
                jsonObj.accumulate("home_longitude", 0);
            } else {
                jsonObj.accumulate("work_address", "");
                jsonObj.accumulate("work_latitude", 0);
                jsonObj.accumulate("work_longitude", 0);

            }

            // The progress dialog has an empty message and cannot be cancelled;
            // handleDeleteResponse removes it.
            AppUtils.showProgressDialog(this, "", false, null);
            new ApiRequest(this, "https://api.rides.example/set_home_address", jsonObj, 59, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("Setting Activity", e);
        }

    }

    /**
     * The progress dialog is removed first, whatever the outcome. Only when "success" is true does
     * the matching row reset: its delete link is hidden, its label returns to the add text, and
     * its stored address is cleared. A false result leaves the screen unchanged, and a parse error
     * is only logged.
     */
    private void handleDeleteResponse(String response) {
        AppUtils.removeProgressDialog();

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean isSuccess = jsonObj.getBoolean("success");

            if (isSuccess) {

                if (isHomeAddress) {
                    deleteHomeText.setVisibility(View.GONE);
                    settingHomeText.setText(getString(R.string.text_add_home));
                    // With the stored address empty, refreshAddressViews skips this row the next
                    // time the screen is built.
                    SessionManager.setHomeAddress("");
                } else {
                    deleteWorkText.setVisibility(View.GONE);
                    settingWorkText.setText(getString(R.string.text_add_work));
                    SessionManager.setWorkAddress("");
                }
            }

        } catch (JSONException e) {
            AppLog.handleException("setting activity", e);
        }
    }

    private void showAddressDialog(final boolean isHome) {
        // An open address dialog is kept, and a second tap is ignored.
        if (addressDialog != null && addressDialog.isShowing()) {
            return;
        }
        addressDialog = new PlaceNameDialog(this, isHome) {
            @Override
            public void onPlaceNameSaved(String name) {
                // isHome is captured from the call, so the saved name goes to the row that opened
                // the dialog.
                if (isHome) {
                    settingHomeText.setText(name);
                    deleteHomeText.setVisibility(View.VISIBLE);
                } else {
                    settingWorkText.setText(name);
                    deleteWorkText.setVisibility(View.VISIBLE);
                }
                dismissAddressDialog();
            }
        };
        addressDialog.show();
    }

    private void showLanguageDialog() {
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }

        languageDialog = new LanguageDialog(this) {
            @Override
            public void onLanguageSelected(String languageName, String languageCode) {
                languageText.setText(languageName);
                // Nothing restarts if the chosen code equals the stored one. Otherwise the new
                // code is saved, every activity in the task is finished, and the app is restarted
                // so the new language applies.
                if (!TextUtils.equals(SessionManager.getLanguageCode(), languageCode)) {
                    AppLog.log(TAG, languageCode);
                    SessionManager.setLanguageCode(languageCode);
                    finishAffinity();
                    restartApp();
                }
                // The dialog closes in both cases, after the label has been updated.
                dismiss();
            }
        };
        languageDialog.show();

    }

    private void refreshAddressViews() {
        // Emptiness is tested on the address, but the label shows the stored place name. If the
        // address is empty, the layout's default label and hidden delete link stay.
        if (!TextUtils.isEmpty(SessionManager.getHomeAddress())) {
            settingHomeText.setText(SessionManager.getHomeName());
            deleteHomeText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(SessionManager.getWorkAddress())) {
            settingWorkText.setText(SessionManager.getWorkName());
            deleteWorkText.setVisibility(View.VISIBLE);
        }
    }

    private void loadLanguage() {

        // TypedArrays must be recycled after use. On the alternate brand the default pair is
        // recycled before being replaced, and whichever pair is held is recycled at the end.
        TypedArray languageCode = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageName = getResources().obtainTypedArray(R.array.language_name);


        if (AppUtils.isAlternateBrand()) {
            languageCode.recycle();
            languageName.recycle();
            languageCode = getResources().obtainTypedArray(R.array.language_code_feres);
            languageName = getResources().obtainTypedArray(R.array.language_name_feres);
        }
        // The code and name arrays are read as parallel lists. If the stored code matches the
        // entry at index 2, the label becomes the name at index 2. The first match ends the scan,
        // and no match leaves the label unchanged.
        for (int i = 0, length = languageCode.length(); i < length; i++) {
            if (TextUtils.equals(SessionManager.getLanguageCode(), languageCode.getString(i))) {
                languageText.setText(languageName.getString(i));
                break;
            }
        }
        languageCode.recycle();
        languageName.recycle();

    }
    //endregion

}
