/*
 * Loads and displays the rider's current promotion, discount, cashback and referral details.
 * onCreate binds the views, then calls requestPromotions with the location extras from the
 * launching intent; that method sends them, with the session user id and token, as a POST with
 * request code 37 and shows a loading dialog. onResponse parses the reply. It stores the point
 * value, promotion type and has-promo flag in SessionManager, then sets the text and visibility of
 * each section. The sections are evaluated one after another, and later ones overwrite texts and
 * visibilities set by earlier ones, so the order of the blocks decides what the rider finally
 * sees. The submit button just navigates back.
 */
package com.renlaro.rider;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;
import core.AppServices;
import network.ApiRequest;
import session.SessionManager;

public class PromotionsActivtiy extends BaseActivity {

    /**
     * These views are bound in onCreate and written only from onResponse, so what the screen shows
     * is whatever state the last branch that ran left behind.
     */
    private MyFontTextView earnValueText, expiryDateText, tripsLeftText, discountAppliedText, maxDiscountText, milesText, rideDiscountMsg, rideDiscountValue, maxMsgText, referValue, maxPromoText;
    private MyFontButton submitButton;
    private LinearLayout milesLayout, maxPromoLayout, expiryDateLayout, tripsLeftLayout, rideEarnLayout, rideDiscountLayout, referLayout;
    private View divider, divider2;
    private AppServices manager;
    @Override
    public void setProgressVisible(boolean enable) {
        if (enable) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // An empty reply only removes the progress dialog shown by requestPromotions.
        if (TextUtils.isEmpty(response)) { AppUtils.removeProgressDialog(); return; }
        // Only request code 37 is handled, which is the code requestPromotions passes to
        // ApiRequest; any other code is ignored.
        switch (requestCode) {
            case 37:
                AppLog.log("GET_USER_PROMOTIONS", response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    String currencyDesc = "";
                    // amountPrefix starts as the cashback prefix. It switches to the discount
                    // prefix when the stored promotion type is 1 or when discount_percentage is
                    // above 0, and the bonus branch sets it back to cashback when point_value is
                    // above 0.
                    String amountPrefix = getResources().getString(R.string.text_cashback_prefix);
                    if (responseJsonObject.getBoolean("success")) {
                        // point_value stays 0 when the key is absent, which selects the bonus or
                        // discount wording instead of the cashback wording in the earn messages
                        // below.
                        int point_value=0;
                        if (responseJsonObject.has("point_value")) {
                            SessionManager.setPointValue(responseJsonObject.getInt("point_value"));
                            point_value = responseJsonObject.getInt("point_value");
                        }
                        // A missing key makes getInt or getString throw JSONException before any
                        // view is touched, so the catch leaves every view as the layout defines
                        // it.
                        int discount_percentage= responseJsonObject.getInt("discount_percentage");
                        int maximum_discount_value= responseJsonObject.getInt("maximum_discount_value");
                        currencyDesc = responseJsonObject.getString("currency");
                        JSONObject promotionObject = responseJsonObject.getJSONObject("promotion");
                        if (promotionObject.has("promotion_type")) {
                            // If the promotion has no promotion_type, the type stored earlier in
                            // SessionManager is used by the check below.
                            SessionManager.setPromotionType(promotionObject.getInt("promotion_type"));
                        }
                        if (SessionManager.getPromotionType() == 1) {
                            amountPrefix = getResources().getString(R.string.text_discount_prefix);
                        }
                        // The bonus percentage comes from the session, not from this response. For
                        // example, bonus 5, point_value 0 and promotion type 1 give an earn
                        // message of "5%" with the discount prefix, and a bonus line that reads
                        // "on every ride".
                        int bonusPercent = SessionManager.getBonusPercentage();
                        if (bonusPercent > 0) {
                            if (point_value > 0) {
                                earnValueText.setText(getString(R.string.text_ride_earn_msg, point_value + "%", getResources().getString(R.string.text_cashback_prefix)));
                                amountPrefix = getResources().getString(R.string.text_cashback_prefix);
                            } else {
                                earnValueText.setText(getString(R.string.text_ride_earn_msg, bonusPercent + "%", amountPrefix));
                            }
                            rideEarnLayout.setVisibility(View.VISIBLE);
                            discountAppliedText.setText(getString(R.string.text_bonus_prefix, bonusPercent + "%", amountPrefix));
                            maxDiscountText.setText(getString(R.string.text_on_every_ride));
                            discountAppliedText.setVisibility(View.VISIBLE);
                            maxDiscountText.setVisibility(View.VISIBLE);
                            divider2.setVisibility(View.GONE);

                        } else {
                            discountAppliedText.setVisibility(View.GONE);
                            maxDiscountText.setVisibility(View.GONE);
                        }
                        int discount_percent = responseJsonObject.getInt("discount_percentage");
                        // When there is a discount, this block rewrites the earn message set by
                        // the bonus branch. For example, discount 10 with point_value 0 shows
                        // "10%" with the discount prefix, and the ride discount row shows "10%".
                        if (discount_percent > 0) {
                            amountPrefix = getResources().getString(R.string.text_discount_prefix);
                            rideDiscountValue.setText(discount_percent + "%");
                            if (point_value > 0) {
                                earnValueText.setText(getString(R.string.text_ride_earn_msg, point_value + "%", getResources().getString(R.string.text_cashback_prefix)));
                            } else {
                                earnValueText.setText(getString(R.string.text_ride_earn_msg, discount_percentage + "%", amountPrefix));
                            }
                            rideEarnLayout.setVisibility(View.VISIBLE);
                            rideDiscountLayout.setVisibility(View.VISIBLE);
                            rideDiscountMsg.setText(getString(R.string.text_ride_prefix, amountPrefix));
                        } else {
                            rideDiscountLayout.setVisibility(View.GONE);
                        }


                        // This block replaces the bonus branch's "on every ride" text with the
                        // maximum amount. For example, currency "USD" and maximum 50 give "USD
                        // 50". It also makes divider2 visible again after the bonus branch hid it.
                        if (discount_percentage > 0) {
                            discountAppliedText.setText(getString(R.string.text_bonus_prefix, discount_percentage + "%", amountPrefix));
                            maxDiscountText.setText(getString(R.string.text_max_promotions, currencyDesc + " " + maximum_discount_value));
                            discountAppliedText.setVisibility(View.VISIBLE);
                            maxDiscountText.setVisibility(View.VISIBLE);
                            divider2.setVisibility(View.VISIBLE);

                        } else {
                            // Without a discount, only the first divider is hidden; divider2 keeps
                            // whatever visibility the bonus branch gave it.
                            divider.setVisibility(View.GONE);
                        }
                        if (responseJsonObject.getBoolean("is_referral")) {
                            // The referral bonus is parsed from a string, multiplied by the
                            // session currency rate and then formatted. For example, "2.5" at rate
                            // 4 is formatted from 10.0 and prefixed with the currency.
                            referValue.setText(getString(R.string.text_invite_message2, currencyDesc + " " + AppUtils.formatDecimal(Float.parseFloat(responseJsonObject.getString("bonus_to_userreferral")) * SessionManager.getCurrencyRate())));
                        } else {
                            referLayout.setVisibility(View.GONE);
                            referValue.setText("");
                        }
                        // has_promo defaults to false when the key is missing, and it is stored in
                        // the session either way.
                        boolean has_promo = false;
                        if (promotionObject.has("has_promo")) {
                            has_promo = promotionObject.getBoolean("has_promo");
                        }
                        SessionManager.setHasPromo(has_promo);
                        if (!has_promo) {

                            maxPromoLayout.setVisibility(View.GONE);
                            expiryDateLayout.setVisibility(View.GONE);
                            tripsLeftLayout.setVisibility(View.GONE);

                        } else {
                            maxPromoLayout.setVisibility(View.VISIBLE);
                            expiryDateLayout.setVisibility(View.VISIBLE);
                            tripsLeftLayout.setVisibility(View.VISIBLE);

                            discountAppliedText.setVisibility(View.VISIBLE);
                            maxDiscountText.setVisibility(View.VISIBLE);
                            rideDiscountLayout.setVisibility(View.GONE);
                            referLayout.setVisibility(View.GONE);
                            divider2.setVisibility(View.VISIBLE);

                            String discountType = "";
                            if (SessionManager.getPromotionType() == 1) {
                                discountType = getResources().getString(R.string.text_discount_prefix);
                            } else {
                                discountType = getResources().getString(R.string.text_cashback_prefix);
                            }
                            // current_promotion replaces the point value stored at the top in
                            // SessionManager, but the local point_value is unchanged and still
                            // chooses the earn wording below.
                            SessionManager.setPointValue(promotionObject.getInt("current_promotion"));

                            discountAppliedText.setText(getString(R.string.text_bonus_prefix, AppUtils.formatDecimal(promotionObject.getDouble("current_promotion")) + "%", discountType));
                            // maxDiscountText is reused here to show the trips remaining instead
                            // of a maximum amount.
                            maxDiscountText.setText(getString(R.string.text_applied_trips, promotionObject.getInt("promotion_trips_left") + ""));
                            maxPromoText.setText(currencyDesc + " " + promotionObject.getInt("max_promotion"));
                            // The expiry string is parsed with AddressParser.dateFormat and shown
                            // in displayFormat. A ParseException goes to the catch, keeping the
                            // texts set above and the promo rows visible.
                            Date promoDate = AddressParser.dateFormat.parse(promotionObject.getString("promo_expire_date"));

                            expiryDateText.setText(AddressParser.displayFormat.format(promoDate));
                            // Trips are shown as left over total, for example 3 of 5 becomes
                            // "3/5".
                            tripsLeftText.setText(promotionObject.getInt("promotion_trips_left") + "/" + promotionObject.getInt("promotion_trips"));
                            referValue.setText(getString(R.string.text_invite_message2, currencyDesc + " " + AppUtils.formatDecimal(Float.parseFloat(responseJsonObject.getString("bonus_to_userreferral")) * SessionManager.getCurrencyRate())));

                            if (point_value > 0) {

                                earnValueText.setText(getString(R.string.text_ride_earn_msg, AppUtils.formatDecimal(point_value) + "%", getResources().getString(R.string.text_cashback_prefix)));
                            } else {
                                earnValueText.setText(getString(R.string.text_ride_earn_msg, AppUtils.formatDecimal(promotionObject.getDouble("current_promotion")) + "%", discountType));
                            }
                            maxMsgText.setText(getString(R.string.text_max_discount, discountType));
                            rideEarnLayout.setVisibility(View.VISIBLE);
                        }

                        // The dialog is removed only after every view has been updated for the
                        // success case.
                        AppUtils.removeProgressDialog();
                    } else {
                        // When success is false, zero values are shown: the bonus text gets "%0",
                        // the invite text gets "0", and the promo rows are hidden.
                        AppUtils.removeProgressDialog();
                        rideDiscountLayout.setVisibility(View.GONE);
                        maxDiscountText.setVisibility(View.GONE);

                        discountAppliedText.setText(getString(R.string.text_bonus_prefix, "%0", amountPrefix));
                        referValue.setText(getString(R.string.text_invite_message2, "0"));

                        maxPromoLayout.setVisibility(View.GONE);
                        expiryDateLayout.setVisibility(View.GONE);
                        tripsLeftLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException | ParseException e) {
                    // For malformed JSON or an unparsable date, the error is logged and the dialog removed.
                    AppLog.handleException("PROMOTIONS_Activity", e);
                    AppUtils.removeProgressDialog();
                }

                break;
        }
    }

    @Override
    public void showErrorState(boolean enable) {
        if (enable) {
            showErrorView();
        } else {
            hideErrorView();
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
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set right after the activity finishes, so it replaces the default
        // exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Views are bound before requestPromotions runs, because its reply is written into these
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        manager = AppServices.getInstance();
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_promotions));

        discountAppliedText = (MyFontTextView) findViewById(R.id.tvDiscountApplied);
        maxDiscountText = (MyFontTextView) findViewById(R.id.tvMaxDiscount);
        milesText = (MyFontTextView) findViewById(R.id.tvRenlaroMilesValue);
        rideDiscountValue = (MyFontTextView) findViewById(R.id.tvRideDiscountValue);
        referValue = (MyFontTextView) findViewById(R.id.tvreferValue);
        submitButton = (MyFontButton) findViewById(R.id.btnSubmit);
        divider = (View) findViewById(R.id.vwDivider);
        divider2 = (View) findViewById(R.id.vwDivider2);
        maxMsgText = (MyFontTextView) findViewById(R.id.tvMaxMsg);
        rideDiscountMsg = (MyFontTextView) findViewById(R.id.tvRideDiscountMsg);
        maxPromoText = (MyFontTextView) findViewById(R.id.tvMaxPromo);
        expiryDateText = (MyFontTextView) findViewById(R.id.tvExpiryDate);
        tripsLeftText = (MyFontTextView) findViewById(R.id.tvTripsleft);
        earnValueText = (MyFontTextView) findViewById(R.id.tvearnValue);
        maxPromoLayout = (LinearLayout) findViewById(R.id.llMaxPromo);
        expiryDateLayout = (LinearLayout) findViewById(R.id.llExpiryDate);
        tripsLeftLayout = (LinearLayout) findViewById(R.id.llTripsLeft);
        rideEarnLayout = (LinearLayout) findViewById(R.id.llRideEarn);

        // The bold font is loaded from assets and applied only to the discount-applied text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-bold.otf");
        discountAppliedText.setTypeface(tf);
        milesLayout = (LinearLayout) findViewById(R.id.llRenlaroMiles);
        rideDiscountLayout = (LinearLayout) findViewById(R.id.llRideDiscount);
        referLayout = (LinearLayout) findViewById(R.id.llRefer);
        submitButton.setOnClickListener(this);

        // A missing latitude or longitude extra makes Double.valueOf throw a RuntimeException. The
        // catch only logs it, so no request is sent and no loading dialog appears.
        try {
            String country = getIntent().getStringExtra("country");
            String city = getIntent().getStringExtra("city");
            String subAdminCity = getIntent().getStringExtra("subAdminCity");
            double src_lati = Double.valueOf(getIntent().getStringExtra("latitude"));
            double src_longi = Double.valueOf(getIntent().getStringExtra("longitude"));
            requestPromotions(country, city, src_lati, src_longi, subAdminCity);
        } catch (RuntimeException e) {
            AppLog.log("PROMO_EXCEPTION", e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        setNetworkListener(this);
    }

    /**
     * Every value is added with accumulate into a new object, so each key holds one value. The
     * coordinates are sent as strings, and the reply returns through onResponse under code 37.
     */
    private void requestPromotions(String country, String city, double src_latitude, double src_longitude, String subAdminCity) {
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.accumulate("country", country);
            requestJsonObject.accumulate("city", city);
            requestJsonObject.accumulate("latitude", String.valueOf(src_latitude));
            requestJsonObject.accumulate("longitude", String.valueOf(src_longitude));
            requestJsonObject.accumulate("subAdminCity", subAdminCity);
            requestJsonObject.accumulate("user_id", SessionManager.getUserId());
            requestJsonObject.accumulate("token", SessionManager.getSessionToken());
            new ApiRequest(this, "https://api.rideshare.example/getuserpromotions", requestJsonObject,
                    37, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PromotionsDisplayActivity", e);
        }
        // The loading dialog is shown after the request object is created; onResponse removes it.
        AppUtils.showProgressDialog(PromotionsActivtiy.this,
                getResources().getString(R.string.msg_loading), false, null);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled, and it behaves like the back key, including the slide
        // animation.
        switch (v.getId()) {
            case R.id.btnSubmit:
                onBackPressed();
                break;
        }
    }
}
