/*
 * Shows the rider's profile from session data: name, email, phone, language, version and picture.
 * On creation it fetches points and referral credit with request code 67. onClick sends each tap
 * to navigation, editing, language, policy pages or logout, and onResponse dispatches replies by
 * code: 8 for logout, 12 for a profile update, 67 for points. Both the logout button and the
 * confirmed delete-account dialog send the same logout request. Changing the language saves the
 * new code and restarts the app. picUri is saved and restored across recreation so a pending
 * picture edit survives.
 */
package com.renlaro.rider;

import helper.LogoutHelper;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.CustomCircularProgressView;
import com.renlaro.rider.components.LanguageDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import showcase.ShowcaseShape;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import util.ActivityHelper;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class ProfileActivity extends BaseActivity
{
    private LinearLayout languageLayout;
    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontEdittextView contactNumberInput;
    private MyFontEdittextView emailInput;
    private LinearLayout pointsLayout;
    private LinearLayout referralLayout;
    private LinearLayout firstNameLayout;
    private LinearLayout emailLayout;
    private MyFontTextViewMedium countryCodeText;
    private MyFontTextView pointsText;
    private MyFontTextView referralCreditText;
    private MyFontTextView nameText;
    private MyFontTextView bronzeText;
    private MyFontTextView languageText;
    private MyFontTextView deleteAccountText;
    private MyFontTextView versionText;
    private CircleImageView profileImage;
    private MyAppTitleFontTextView termsText;
    private MyAppTitleFontTextView privacyText;
    private MyAppTitleFontTextView rateAppText;
    private Uri picUri;
    private boolean picChanged;
    private CustomCircularProgressView progressView;
    private ActivityHelper activityHelper;
    private String selectedImagePath = null;
    private MyFontButton logoutButton;
    private String pendingName = "";
    ConfirmDialog deleteAccountDialog;
    private File imageFile = null;
    private LanguageDialog languageDialog;
    private int userUpdateCode = 9;
    private int pointsRequestCode = 9;
    private String lastUpdatedValue = "";

    /**
     * On success this clears the user id, the token and the logged-in flag, records the "FMAP"
     * from-page marker and opens the login screen. On failure it shows a toast for the server's
     * error_code. Every branch, the parse failure included, removes the progress dialog that
     * requestLogout opened.
     */
    private void handleLogoutResponse(String responce)
    {
        try {
            JSONObject jsonObject = new JSONObject(responce);
            if (jsonObject.getBoolean("success")) {
                new MainDrawerActivity().stopTripStatusSchedule();
                AppUtils.removeProgressDialog();
                session.setUserId(null);
                session.setSessionToken(null);
                session.setLoggedIn(false);
                session.setFromPage("FMAP");
                openLoginScreen();
                if (session.hasPendingFlag()) {
                    // Runs only while the session's pending flag is set. The callback clears the
                    // flag whatever result it gets.
                    LogoutHelper.logout(this, result -> resetPendingFlag(result));
                }
            } else {
                AppUtils.removeProgressDialog();
                String errorCode = jsonObject.getString("error_code");
                AppUtils.showErrorToast(errorCode, this);
            }
        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLog.handleException("MainDrawerActivity", e);
        }
    }

    /**
     * AddressParser decides success. Success closes the screen through onBackPressed, and a
     * failure only removes the dialog.
     */
    private void handleUpdateProfileResponse(String response, int requestCode) {
        boolean success = AddressParser.isSuccess(response, requestCode);
        if (success) {
            AppUtils.removeProgressDialog();
            onBackPressed();
        } else {
            AppUtils.removeProgressDialog();
        }
    }

    /**
     * Code 67 sends the reply to showPoints, which removes this progress dialog on every path.
     */
    private void fetchPoints()
    {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.accumulate("user_id", session.getUserId());
            requestJson.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.rideapp.example/points", requestJson, 67, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("ProfileActivity", e);
        }
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Converts raw points into money with the session point rate. For example, a point value of
     * "40" at a rate of 0.5 is shown as the currency followed by 20. A missing, zero or negative
     * point value shows 0, and so does a missing or null pending_referral_point. The reply must
     * contain a "user" object. Without it a JSONException is thrown, the dialog is removed and
     * both labels stay unchanged.
     */
    private void showPoints(String responce)
    {
        try {
            JSONObject object = new JSONObject(responce);
            if (object.getBoolean("success")) {
                JSONObject userObject = object.getJSONObject("user");
                // The check parses the value as a double, but the display multiplies its float
                // parse by the rate.
                if (object.has("point") && Double.parseDouble(object.getString("point")) > 0.0) {
                    pointsText.setText(session.getCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(object.getString("point")) * session.getPointRate()));
                } else {
                    pointsText.setText(session.getCurrency() + " 0");
                }
                if (object.has("pending_referral_point") && !object.isNull("pending_referral_point")) {
                    referralCreditText.setText(session.getCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(object.getString("pending_referral_point")) * session.getPointRate()));
                } else {
                    referralCreditText.setText(session.getCurrency() + " 0");
                }
                AppUtils.removeProgressDialog();
            } else {
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLog.handleException("ProfileActivity", e);
        }
    }

    private void openWallet()
    {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("is_click_inside_drawer", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openReferral()
    {
        Intent intent = new Intent(this, ReferralDisplayActivtiy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The result argument is ignored. The flag is cleared in every case.
     */
    private void resetPendingFlag(boolean ok)
    {
        session.setPendingFlag(false);
    }

    /**
     * Code 8 sends the reply to handleLogoutResponse. Both the logout button and the
     * delete-account confirmation end here.
     */
    private void requestLogout()
    {
        JSONObject payload = new JSONObject();
        try {
            payload.accumulate("user_id", session.getUserId());
            payload.accumulate("token", session.getSessionToken());
        } catch (JSONException e) {
            AppLog.handleException("MainDrawerActivity", e);
        }
        new ApiRequest(this, "https://api.rideapp.example/logout", payload, 8, this, "POST");
        AppUtils.showProgressDialog(this, this.getResources().getString(R.string.msg_waiting_for_log_out), false, null);
    }

    private void showLanguageDialog()
    {
        // Returns early so taps while the dialog is open do not stack a second one.
        if (languageDialog != null && languageDialog.isShowing())
            return;
        languageDialog = new LanguageDialog(this)
        {
            @Override
            public void onLanguageSelected(String selectedLanguage, String selectedCode)
            {
                languageText.setText(selectedLanguage);
                // Picking the language already in use only updates the label and closes the
                // dialog. A different code is saved first and then closes the task's activities
                // before the app restarts, so every screen is rebuilt in the new language.
                if (!TextUtils.equals(ProfileActivity.this.session.getLanguageCode(), selectedCode)) {
                    AppLog.log(ProfileActivity.this.TAG, selectedCode);
                    ProfileActivity.this.session.setLanguageCode(selectedCode);
                    finishAffinity();
                    restartApp();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    /**
     * The guard blocks duplicate dialogs. Only the positive button does more than dismiss, and it
     * sends the logout request.
     */
    private void showDeleteAccountDialog()
    {
        if (deleteAccountDialog != null && deleteAccountDialog.isShowing())
            return;
        deleteAccountDialog = new ConfirmDialog(this, getString(R.string.text_delete_account), getString(R.string.msg_are_you_sure_delete), getString(R.string.text_yes), getString(R.string.text_no), false)
        {

            @Override
            public void onNegativeClick() {
                deleteAccountDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                deleteAccountDialog.dismiss();
                requestLogout();
            }
        };
        deleteAccountDialog.show();
    }

    /**
     * Builds a two-step showcase over the points and referral layouts, each shown after a 500 ms
     * delay and dismissed by a touch. It runs after those layouts are found in onCreate, because
     * each step targets one of them.
     */
    private void showTutorial()
    {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "sequence Profile");
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView showcaseView, int itemNumber) {}
        });
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(pointsLayout)
                .setDismissText(getResources().getString(R.string.text_got_it))
                .setTitleText(getResources().getString(R.string.text_feres_miles))
                .setContentText(getResources().getString(R.string.text_points_desc))
                .setMaskColour(getResources().getColor(R.color.color_app_green))
                .setContentTextColor(getResources().getColor(R.color.color_white))
                .setDelay(500)
                .withRectangleShape()
                .setDismissOnTouch(true)
                .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(referralLayout)
                .setDismissText(getResources().getString(R.string.text_got_it))
                .setTitleText(getResources().getString(R.string.text_referral))
                .setContentText(getResources().getString(R.string.text_referral_decs))
                .setMaskColour(getResources().getColor(R.color.color_app_green))
                .setContentTextColor(getResources().getColor(R.color.color_white))
                .setShape(new ShowcaseShape())
                .setDelay(500)
                .setDismissOnTouch(true)
                .build()
        );

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView showcaseView, int itemNumber) {
                // Two items are added above, so onTutorialFinished is tied to the dismissal
                // reported as number 2.
                if (itemNumber == 2) {
                    onTutorialFinished();
                }
            }
        });

        sequence.start();
    }

    /**
     * Covers the first name, the email and the country code only. The last name and contact number
     * fields are left as they are.
     */
    private void setEditingEnabled(boolean state)
    {
        firstNameInput.setEnabled(state);
        emailInput.setEnabled(state);
        countryCodeText.setEnabled(state);
    }

    /**
     * The code and name arrays are parallel, so the name shown is the one at the index where the
     * session's language code matches. For example, a match at index 1 shows name 1. The alternate
     * brand replaces both arrays, and the first pair is recycled before the reassignment. If no
     * code matches, the label stays unchanged.
     */
    private void showCurrentLanguage()
    {
        TypedArray languageCodeArray = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageNameArray = getResources().obtainTypedArray(R.array.language_name);
        if (AppUtils.isAlternateBrand()) {
            languageCodeArray.recycle();
            languageNameArray.recycle();
            languageCodeArray = getResources().obtainTypedArray(R.array.language_code_feres);
            languageNameArray = getResources().obtainTypedArray(R.array.language_name_feres);
        }
        int length = languageCodeArray.length();
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(session.getLanguageCode(), languageCodeArray.getString(i))) {
                languageText.setText(languageNameArray.getString(i));
                break;
            }
        }
        languageCodeArray.recycle();
        languageNameArray.recycle();
    }

    private void populateProfile()
    {
        firstNameInput.setText(session.getFirstName());
        lastNameInput.setText(session.getLastName());
        // The email row is only ever shown here, never hidden. getEmail must not return null.
        if (!session.getEmail().isEmpty()) {
            emailInput.setText(session.getEmail());
            emailLayout.setVisibility(View.VISIBLE);
        }
        nameText.setText(session.getFirstName());
        countryCodeText.setText(session.getCountryPhoneCode());
        // Shows the country code and the number separated by a space, for example "+44
        // 7000000000".
        contactNumberInput.setText(session.getCountryPhoneCode() + " " + session.getPhone());
        // Moves each cursor to the end of its field so that typing appends.
        emailInput.setSelection(emailInput.getText().length());
        firstNameInput.setSelection(firstNameInput.getText().length());
    }

    @Override
    public void setLoading(boolean state)
    {
        if (state)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onResponse(String responce, int requestCode)
    {
        // An empty reply removes the progress dialog whatever the request code, because logout and
        // the points fetch both open one.
        if (TextUtils.isEmpty(responce)) { AppUtils.removeProgressDialog(); return; }
        switch (requestCode) {
            // logout
            case 8:
                AppLog.log("LOGOUT", responce);
                handleLogoutResponse(responce);
                break;
            // profile update
            case 12:
                AppLog.log("UP_DATE_PROFILE", responce);
                handleUpdateProfileResponse(responce, requestCode);
                break;
            // user points
            case 67:
                AppLog.log("GET_USER_POINTS", responce);
                showPoints(responce);
                break;
            default:
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean state)
    {
        if (state) {
            showProgressView();
        } else {
           hideProgressView();
        }
    }

    @Override
    public void onNetworkAvailable() {
        hideInternetDialog();
    }

    @Override
    public void onNetworkLost() {
        showInternetDialog();
    }

    @Override
    public void onBackNavigation()
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The slide animation reverses the slide-in used when screens are opened from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.llPoints:
               openPointsScreen();
                break;

            case R.id.llReferral:
               openReferral();
                break;

            case R.id.llWallet:
                openWallet();
                break;

            // The first name, last name and email fields share one handler.
            case R.id.etProfileFirstName:
            case R.id.etProfileLasttName:
            case R.id.etEmail:
                onProfileFieldClicked();
                break;

            case R.id.tvLanguage:
            case R.id.ChangeLanguageRaw:
                showLanguageDialog();
                break;

            // The Boolean tells openPolicyPage which page to open: FALSE for privacy, TRUE for
            // terms.
            case R.id.tvPrivacyPolicy:
                openPolicyPage(Boolean.FALSE);
                break;

            case R.id.tvTermsConditions:
                openPolicyPage(Boolean.TRUE);
                break;

            case R.id.tvRateApp:
                openRateApp();
                break;

            // Logout sends at once, while account deletion asks for confirmation first.
            case R.id.btnLogOut:
                requestLogout();
                break;

            case R.id.tvDeleteAccount:
                showDeleteAccountDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        fetchPoints();
        activityHelper = new ActivityHelper(this);
        picChanged = false;
        pointsText = (MyFontTextView) findViewById(R.id.tvtotalPoints);
        referralCreditText = (MyFontTextView) findViewById(R.id.tvReferralCredit);
        bronzeText = (MyFontTextView) findViewById(R.id.bronze_tv);
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLasttName);
        emailInput = (MyFontEdittextView) findViewById(R.id.etEmail);
        contactNumberInput = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        countryCodeText = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
        countryCodeText.setOnClickListener(this);
        nameText = (MyFontTextView) findViewById(R.id.tvProfileFirstName);
        logoutButton = (MyFontButton) findViewById(R.id.btnLogOut);
        profileImage = (CircleImageView) findViewById(R.id.ivProfileImage);
        progressView = (CustomCircularProgressView) findViewById(R.id.ivProgressBarProfile);
        pointsLayout = (LinearLayout) findViewById(R.id.llPoints);
        referralLayout = (LinearLayout) findViewById(R.id.llReferral);
        firstNameLayout = (LinearLayout) findViewById(R.id.llFirstName);
        emailLayout = (LinearLayout) findViewById(R.id.llEmail);
        pointsLayout.setOnClickListener(this);
        referralLayout.setOnClickListener(this);
        findViewById(R.id.llWallet).setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        populateProfile();
        // Runs after the points and referral layouts are found, because the tutorial targets them.
        if (session.isProfileTutorialPending())
            showTutorial();
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        languageLayout = (LinearLayout) findViewById(R.id.ChangeLanguageRaw);
        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        termsText = (MyAppTitleFontTextView) findViewById(R.id.tvTermsConditions);
        rateAppText = (MyAppTitleFontTextView) findViewById(R.id.tvRateApp);
        privacyText = (MyAppTitleFontTextView) findViewById(R.id.tvPrivacyPolicy);
        deleteAccountText = (MyFontTextView) findViewById(R.id.tvDeleteAccount);
        privacyText.setOnClickListener(this);
        rateAppText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        // The alternate brand hides the privacy and terms links. Their click listeners stay set.
        if (AppUtils.isAlternateBrand()) {
            privacyText.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
        }
        languageText.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        showCurrentLanguage();
        versionText.setText("v" + getAppVersion());
        pointsText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Bold.ttf"));
        referralCreditText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Poppins-Bold.ttf"));
        bronzeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf"));
        firstNameInput.setOnClickListener(this);
        lastNameInput.setOnClickListener(this);
        emailInput.setOnClickListener(this);
        deleteAccountText.setOnClickListener(this);
        // Loads the session picture at 200 by 200 and shows the ellipse drawable while it loads
        // and if loading fails.
        Glide.with(this)
                .load(session.getProfilePicture())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .dontAnimate()
                .into(profileImage);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // A non-null picUri means a picture was picked before the activity was recreated. Editing
        // is enabled again, picChanged is set and the toolbar check icon is restored.
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setEditingEnabled(true);
            picChanged = true;
            setToolbarIcon(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.check, null), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);
        // Runs again on resume so that session values changed on other screens are shown.
        populateProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores picUri before calling super, so onRestoreInstanceState can read it back under the
        // same key.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

}
