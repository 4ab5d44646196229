/*
 * Complaint form for a trip, opened with extras naming the complaint type, trip id, provider name,
 * phone and photo URL. Type "0" selects the rude-driver title and message, and any other value
 * selects the trip-issue wording. Send checks that the description is not empty, then posts a JSON
 * complaint with the user id and session token under request code 70 while a progress dialog is
 * shown. A response with "success" true shows the server's message and closes the screen. Every
 * other outcome only removes the progress dialog.
 */
package com.renlaro.rider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class MyDriverWasRudelActivity extends BaseActivity
{

    private TextView driverNameText;
    private ImageView photoImage;
    private MyFontTextView messageText;
    private MyFontEdittextView issueInput;
    private MyFontButton sendButton;
    /**
     * Compared against "0" both when setting the screen text and when choosing the issue_title, so
     * the title shown and the title sent always agree.
     */
    private String complaintType;
    private String tripId;
    private String providerName;
    private String phone;
    private String picture;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_driver_was_rude);

        initToolbar();

        photoImage = (ImageView) findViewById(R.id.ivHistoryDetailPhotoDialog);
        driverNameText = (TextView) findViewById(R.id.tvHistoryDetailDriverName);
        messageText = (MyFontTextView) findViewById(R.id.tvmessage);
        issueInput = (MyFontEdittextView) findViewById(R.id.etIssue);
        sendButton = (MyFontButton) findViewById(R.id.btSendMessage);

        sendButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            this.complaintType = bundle.getString("type");
            this.tripId = bundle.getString("trip_id");
            this.providerName = bundle.getString("provider");
            this.phone = bundle.getString("phone");
            this.picture = bundle.getString("picture");
        }

        // Dereferenced unconditionally, so the starting intent must carry a "type" extra.
        if (complaintType.equals("0"))
        {
            setToolbarTitle(getResources().getString(R.string.text_driver_rude));
            messageText.setText(getResources().getString(R.string.text_driver_rude_sorry));
        }
        else
        {
            setToolbarTitle(getResources().getString(R.string.text_trip_isse));
            messageText.setText(getResources().getString(R.string.text_trip_isse_sorry));
        }

        driverNameText.setText(providerName);

        // The photo is loaded from the "picture" extra at 200x200, with the ellipse drawable shown
        // while loading and on failure.
        Glide.with(MyDriverWasRudelActivity.this).load(picture)
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .into(photoImage);
    }

    @Override
    public void onLocationChanged(boolean isEnable)
    {

    }

    @Override
    public void onConnectivityChanged(boolean isEnable)
    {

    }

    @Override
    public void onResponse(String result, int method)
    {
        // An empty response still clears the progress dialog shown by submitComplaint, so the
        // screen does not stay blocked.
        if (TextUtils.isEmpty(result))
        {
            AppUtils.removeProgressDialog();
            return;
        }

        if (method == 70)
        {
            AppLog.log("add_complaince", result);
            handleComplaintResponse(result);
        }
    }

    @Override
    public void onLocationReady()
    {

    }

    @Override
    public void onLocationFailed()
    {

    }

    @Override
    public void onBackNavigation()
    {
        onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The request is sent only after validateInput passes.
            case R.id.btSendMessage:
                if (validateInput())
                    submitComplaint();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Plays the reverse of the forward slide used when screens are opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void hideKeyboard()
    {
        // getCurrentFocus() is null when no view has focus, and there is then no window token to
        // hide the keyboard from.
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void submitComplaint()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.accumulate("user_id", session.getUserId());
            json.accumulate("token", session.getSessionToken());

            if (complaintType.equals("0"))
                json.accumulate("issue_title", getResources().getString(R.string.text_driver_rude));
            else
                json.accumulate("issue_title", getResources().getString(R.string.text_trip_isse));

            // The driver details are folded into the free text. For example, text "Rude", provider
            // "A", phone "P" and trip "T" give "Rude Provider = A P ,  TRIPID = T".
            json.accumulate("issue_text", issueInput.getText().toString() + " Provider = " + providerName + " " + phone + " ,  TRIPID = " + tripId);

            // Shown before sending. It is removed in onResponse on an empty body, or in
            // handleComplaintResponse on every other path.
            AppUtils.showProgressDialog(this, "", false, null);

            new ApiRequest(this, "https://backend.example/add_complaince", json, 70, this, "POST");
        }
        catch (JSONException e)
        {
            AppLog.handleException("Contact us Activity", e);
        }

    }

    private void handleComplaintResponse(String response)
    {

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws JSONException when "success" is absent or not boolean, and the
            // catch below then removes the dialog. A false value removes it without any message.
            if (jsonObject.getBoolean("success"))
            {
                AppUtils.removeProgressDialog();

                AppUtils.showToast(jsonObject.getString("message"), this);
                // The screen closes only after a successful submission, with the matching back
                // animation.
                onBackPressed();
            }
            else
                AppUtils.removeProgressDialog();
        }
        catch (JSONException e)
        {
            AppUtils.removeProgressDialog();
            AppLog.handleException("tripFragment", e);
        }

    }

    /**
     * The only rule is a non-empty description. On failure, focus moves to the field and a short
     * toast explains what is missing.
     */
    protected boolean validateInput()
    {
        String strMsg = null;

        if (TextUtils.isEmpty(issueInput.getText().toString()))
        {
            strMsg = getString(R.string.text_driver_rude_describe);
            issueInput.requestFocus();
        }

        if (strMsg != null)
        {
            Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }
}
