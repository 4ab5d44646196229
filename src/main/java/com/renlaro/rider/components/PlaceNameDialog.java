/*
 * Asks for a home or work place name, checks that it is not blank, and sends it along with the
 * address and coordinates already stored in SessionManager for that place. The save click starts
 * the request and then calls onPlaceNameSaved at once, without waiting for the reply. This code
 * dismisses the dialog only on cancel, so saving leaves it open for the screen to close.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.renlaro.rider.AddressParser;
import com.renlaro.rider.R;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import session.SessionManager;
import util.AppLog;

/**
 * Asks for the name of the home or the work place; save sends it with the place's stored address
 * (set_home_address, 59), keeps the user the reply carries, and hands the name to the screen.
 */
public abstract class PlaceNameDialog extends FormDialog {

    public PlaceNameDialog(Context context, boolean isHome) {
        super(context);
        showText(titleView, context.getString(isHome ? R.string.common_home_name : R.string.common_work_name));
        final MyFontEdittextView nameInput = showInput(input1, context.getString(R.string.common_place_name_hint), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        setButtons(context.getString(R.string.common_save), context.getString(R.string.common_cancel));
        // Cancel only closes the dialog; the screen gets no callback.
        negativeButton.setOnClickListener(v -> dismiss());
        positiveButton.setOnClickListener(v -> {
            // Trimming makes a name of only spaces count as empty. That shows the hint as the
            // error and keeps the dialog open.
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameInput.setError(context.getString(R.string.common_place_name_hint));
                nameInput.requestFocus();
            } else {
                // The name still reaches the screen when building the request fails, because
                // sendPlaceName catches the JSON error itself.
                sendPlaceName(context, isHome, name);
                onPlaceNameSaved(name);
            }
        });
    }

    private static void sendPlaceName(Context context, boolean isHome, String name) {
        String place = isHome ? "home" : "work";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.accumulate("user_id", SessionManager.getUserId());
            jsonObj.accumulate("token", SessionManager.getSessionToken());
            // The keys take a home_ or work_ prefix. Only the name is new; the location is sent
            // again as it is stored.
            jsonObj.accumulate(place + "_address", isHome ? SessionManager.getHomeAddress() : SessionManager.getWorkAddress());
            jsonObj.accumulate(place + "_latitude", isHome ? SessionManager.getHomeLatitude() : SessionManager.getWorkLatitude());
            jsonObj.accumulate(place + "_longitude", isHome ? SessionManager.getHomeLongitude() : SessionManager.getWorkLongitude());
            jsonObj.accumulate(place + "_name", name);
            new ApiRequest(context, "https://api.rides.example/set_home_address", jsonObj, 59, AddressParser::isSuccess, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PlaceNameDialog", e);
        }
    }

    public abstract void onPlaceNameSaved(String name);
}
