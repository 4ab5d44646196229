/*
 * Requests the signed-in account's mini statement from the server and lists the parsed entries.
 * onCreate shows the subscription ID. Then requestMiniStatement builds a nested JSON envelope from
 * session values and fixed service settings, posts it with tag 935 and opens a progress dialog.
 * The reply arrives in onResponse, which reads the result code. On success it refills
 * statementItems through StatementParser and binds them to the RecyclerView; otherwise it shows
 * the reply message as a warning or an error. statementItems must exist before the request goes
 * out, because the response handler clears and refills it.
 */
package com.renlaro.rider.ebirr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;

import adapters.StatementAdapter;
import dialogs.DialogHelper;
import network.ApiRequest;
import session.MerchantItem;
import util.AppLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EbirrStatementActivity extends BaseActivity {
    private RecyclerView statementList;
    /**
     * Created in onCreate and shared with the adapter; onResponse clears and refills it in place
     * on each successful reply.
     */
    private ArrayList<MerchantItem> statementItems;
    private TextViewCustomFonts accountIdView;
    /**
     * Set once when the activity object is built, with integer division that drops the
     * milliseconds, so every request from this instance reuses the same value; for example
     * 1234567890 ms becomes 1234567 s, giving requestId "R1234567" and timestamp "1234567".
     */
    Long epochSeconds = System.currentTimeMillis() / 1000 ;
    String requestTimestamp = epochSeconds.toString();
    private StatementAdapter statementAdapter;

    /**
     * Creates a fresh adapter over the shared statementItems list and attaches it with a linear
     * layout; it runs only after a successful reply that parsed at least one entry.
     */
    private void setupRecyclerView()
    {
        statementAdapter = new StatementAdapter(this, statementItems);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        statementList.setLayoutManager(layoutManager);
        statementList.setAdapter(statementAdapter);
    }

    /**
     * Builds the envelope from the inside out: session identifiers and the blank sender and
     * receiver location blocks go into requestAttributes, which sits with serviceCode and
     * serviceName under serviceInfo, beside requestId, schemaVersion, systemInfo and timestamp at
     * the top level. accumulate on a key not yet present acts like put, so each key here holds a
     * single value.
     */
    private void requestMiniStatement() {
        JSONObject location=new JSONObject();
        JSONObject recieverlocation=new JSONObject();
        JSONObject sectoin=new JSONObject();
        JSONObject serviceHeader=new JSONObject();
        JSONObject serviceInfo=new JSONObject();
        JSONObject systemInfo=new JSONObject();
        JSONObject req=new JSONObject();
        try {
            req.accumulate("requestId", "R" + requestTimestamp);
            req.accumulate("schemaVersion", "1.0");
            sectoin.accumulate("channelName", "MobileApp");
            sectoin.accumulate("serviceType", "MMT");
            sectoin.accumulate("sessionId", AppSession.getSessionId());
            sectoin.accumulate("subscriptionId", AppSession.getSubscriptionId());
            sectoin.accumulate("accountId", AppSession.getAccountId());
            sectoin.accumulate("customerId", AppSession.getCustomerId());
            sectoin.accumulate("deviceId", "");
            location.accumulate("cellid", "");
            location.accumulate("ipAddress", "");
            location.accumulate("countryName", null);
            location.accumulate("ip", "");
            location.accumulate("LACId", "");
            location.accumulate("latitude", "");
            location.accumulate("locationInfoType", "");
            location.accumulate("locationType", "");
            location.accumulate("longitude", "");
            location.accumulate("mac", "");
            location.accumulate("mcc", "");
            location.accumulate("mnc", "");
            recieverlocation.accumulate("cellid", "");
            recieverlocation.accumulate("ipAddress", "");
            recieverlocation.accumulate("countryName", "");
            recieverlocation.accumulate("ip", "");
            recieverlocation.accumulate("LACId", "");
            recieverlocation.accumulate("latitude", "");
            recieverlocation.accumulate("locationInfoType", "");
            recieverlocation.accumulate("locationType", "");
            recieverlocation.accumulate("longitude", "");
            recieverlocation.accumulate("mac", "");
            recieverlocation.accumulate("mcc", "");
            recieverlocation.accumulate("mnc", "");
            // The service code and name set in this header repeat the serviceCode and serviceName
            // set on serviceInfo below, so change both places together.
            serviceHeader.accumulate("Account-Id", AppSession.getAccountId());
            serviceHeader.accumulate("Authorization-Required", 1);
            serviceHeader.accumulate("Charging-Required", 0);
            serviceHeader.accumulate("Is-Multi-Currency-Enabled", "0");
            serviceHeader.accumulate("Product-Id", 96);
            serviceHeader.accumulate("Service-Code", "0005");
            serviceHeader.accumulate("Service-Id", 5);
            serviceHeader.accumulate("Service-Name", "ShowMiniStatement");

            serviceHeader.accumulate("Valid-For-Unverified-Subs", "1");
            sectoin.accumulate("locationInformation", location);
            sectoin.accumulate("recieverlocationInformation", recieverlocation);
            sectoin.accumulate("serviceHeader", serviceHeader);
            sectoin.accumulate("userType", "CUSTOMER");
            serviceInfo.accumulate("requestAttributes", sectoin);
            serviceInfo.accumulate("serviceCode", "0005");
            serviceInfo.accumulate("serviceName", "ShowMiniStatement");

            req.accumulate("serviceInfo", serviceInfo);
            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            req.accumulate("systemInfo", systemInfo);
            req.accumulate("timestamp", String.valueOf(requestTimestamp));

            // onResponse checks for tag 935 to recognise this reply; the endpoint is the session
            // base URL with "showMiniStatement" appended.
            new ApiRequest(this, AppSession.getBaseUrl() + "showMiniStatement", req, 935, this, "POST");
            // onResponse hides this dialog on an empty body and on every path it takes for a reply
            // tagged 935.
            DialogHelper.showProgress(this);

        } catch (JSONException e) {
            // A failure while building the JSON is logged and nothing is sent, and the progress
            // dialog is never opened because that call comes after the request.
            AppLog.handleException("Safari_exception", e);
        }
    }
    @Override
    public void setLoading(boolean loading) {
        if (loading)
            showLoading();
        else
            hideLoading();
    }

    /**
     * Reads serviceInfo.responseAttributes from the reply; if the serviceInfo or
     * responseAttributes object is missing, getJSONObject throws, and that also lands in the catch
     * below.
     */
    @Override
    public void onResponse(String json, int tag) {
        {
            // An empty body only hides the progress dialog, and only replies tagged 935 are read.
            if (TextUtils.isEmpty(json))
            {
                DialogHelper.hideProgress();
            }
            else if (tag == 935 ) {
                AppLog.log("showMiniStatement", json);

                try {
                    JSONObject data = new JSONObject(json);
                    JSONObject serviceinfo = data.getJSONObject("serviceInfo");
                    JSONObject responseattri = serviceinfo.getJSONObject("responseAttributes");
                    // getString throws when either field is absent. The catch below then handles
                    // it and shows an error.
                    String replycode = responseattri.getString("resultCode");
                    String replydesc = responseattri.getString("replyMessage");
                    // "2001" is the only success code; every other code ends in a warning or error
                    // dialog that shows replyMessage.
                    if (replycode.equals("2001")) {
                        DialogHelper.hideProgress();

                        DialogHelper.dismissDialog();

                        // The list is cleared before parsing so that a repeated reply does not add
                        // to entries from an earlier one; StatementParser.parse fills it from the
                        // full reply text and returns whether it succeeded, and on false nothing
                        // further is shown.
                        statementItems.clear();
                        if (StatementParser.parse(json, statementItems)) {
                            if (statementItems.size() > 0) {
                                setupRecyclerView();
                            } else {
                                DialogHelper.hideProgress();


                                // A successful but empty statement shows the success dialog with
                                // the empty-list message, and no adapter is created.
                                DialogHelper.showSuccess(this, getResources().getString(R.string.message_empty_list));
                            }
                        }
                    }

                    else {
                        DialogHelper.hideProgress();


                        DialogHelper.dismissDialog();

                        // These three codes get a warning dialog instead of an error dialog; both
                        // show the server's replyMessage text.
                        if (replycode.equals("4005")||replycode.equals("4001")||replycode.equals("7777"))
                        {
                            DialogHelper.hideProgress();
                            DialogHelper.showWarning(this, replydesc);

                        }
                        else {
                            DialogHelper.hideProgress();
                            DialogHelper.showError(this, replydesc);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing field shows a generic message instead of the
                    // server's text.
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void setProgressVisible(boolean busy) {
        if (busy)
            showProgressView();
        else
            hideProgressView();
    }

    /**
     * These request lifecycle callbacks drive the loading indicator, which is separate from the
     * progress dialog that DialogHelper manages.
     */
    @Override
    public void onRequestStarted() {
        showLoading();
    }

    @Override
    public void onRequestFinished() {
        hideLoading();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the slide_in_left and slide_out_right transition after the default back handling
        // has run.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_statement);

        statementList = findViewById(R.id.mmt_account_recyclerView);
        // Created before requestMiniStatement is called, so onResponse has a list to clear.
        statementItems = new ArrayList<>();

        accountIdView = (TextViewCustomFonts) findViewById(R.id.textview_accountid);
        accountIdView.setText(AppSession.getSubscriptionId());
        // The statement request is sent on every creation of the activity, before the toolbar is
        // set up.
        requestMiniStatement();

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.mini_statement));
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Registered again on each resume, pointing the base class's network and approval
        // callbacks at this activity.
        setNetworkListener(this);
        registerApprovalListener(this);
    }
}
