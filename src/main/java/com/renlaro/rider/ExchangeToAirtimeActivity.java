/*
 * Lets the rider trade points for a telecom voucher or an internet bundle. onCreate reads the
 * exchange type from the intent and requests either voucher packages or internet bundles, and
 * onResponse routes each reply by its request code. The package and bundle handlers keep the
 * returned lists in static fields and fill a two-column carrier grid through the inner
 * TelecomAdapter. Tapping an active carrier records its name in selectedItemName and passes the
 * points and exchange type to openCashOut. A successful voucher exchange reply opens a
 * confirmation that dials the carrier's short code with the card number, and other exchange
 * replies show the server's state text in a reused message dialog.
 */
package com.renlaro.rider;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MessageDialog;
import com.renlaro.rider.components.MyFontTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class ExchangeToAirtimeActivity extends BaseActivity implements AdapterView.OnItemSelectedListener{
    private RecyclerView telecomList;
    /**
     * Static, so the chosen carrier name belongs to the class rather than to one instance and
     * stays readable after the activity is gone; both the grid click and onItemSelected write it.
     */
    public static String selectedItemName = "";

    private int selectedPosition = 0;

    private ArrayList<String> itemNames;
    private ArrayList<String> itemValues;

    private TelecomAdapter telecomAdapter;

    /**
     * Filled from a successful voucher exchange reply and handed to the dialer confirmation
     * together with telecomCompany.
     */
    private String cardNumber = "";
    private String telecomCompany = "";
    /**
     * Replaced by each package or bundle reply; the grid's click handler reads telecomCompanies by
     * adapter position, so it must be the same array the adapter was built with.
     */
    public static JSONArray dataArray, telecomCompanies;
    /**
     * Taken from the "point" extra, 0 when absent, and forwarded as text to openCashOut.
     */
    public int pointsAmount;

    private MessageDialog messageDialog;

    public ConfirmDialog confirmDialog;

    /**
     * The value 1 selects voucher packages and any other value selects internet bundles; a missing
     * extra counts as 1.
     */
    private int exchangeType = 0;

    /**
     * Seeded from the session in voucher mode and replaced when a package reply carries a
     * "currency" key; the bundle path leaves it at whatever value it already held.
     */
    public static String currency = "";

    public void onExchangeSuccess(){
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {

    }

    @Override
    public void onLocationChanged(boolean isRegistered) {

    }

    /**
     * Routes responses by the code given to ApiRequest. 741 comes from requestVoucherPackages and
     * 75 from requestInternetBundles. Empty responses remove the progress dialog and return before
     * any handler.
     */
    @Override
    public void onResponse(String response, int requestCode) {

        if(TextUtils.isEmpty(response)){
            AppUtils.removeProgressDialog();
            return;
        }
        // A request code with no case here leaves the loading dialog showing, because only the
        // handlers remove it.
        switch (requestCode){
            case 710:
                AppLog.log("POINTS_AIR_EXHANGE", response);
                handleAirtimeExchange(response);
                break;
            case 740:
                AppLog.log("POINTS_VOUCHER_EXHANGE", response);
                handleVoucherExchange(response);
                break;
            case 741:
                AppLog.log("VOUCHER_MILES_PACKAGE", response);
                handleVoucherPackages(response);
                break;
            case 75:
                AppLog.log("BUNDLE_MILES_PACKAGE", response);
                showBundles(response);
                break;
            case 76:
                AppLog.log("EXCHANGE_MILES_TO_INTERNET_DATA", response);
                handleInternetExchange(response);
                break;
        }
    }

    public void showAirtimeConfirm(final String number, final String company) {

        // Returns early while a confirmation is already up, so repeated replies do not stack
        // dialogs.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new ConfirmDialog(ExchangeToAirtimeActivity.this,
                getString(R.string.text_exchange_to_airtime),
                getString(R.string.text_miles_message),
                getString(R.string.text_ok),
                getString(R.string.text_no),
                true) {
            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                // Pick the carrier's USSD short code and dial it with the voucher card number
                String ussd = "";
                // Matching is exact on the trimmed carrier label, including its second-script
                // half; a label that matches none leaves the prefix empty, so only the card number
                // and '#' get dialled.
                if(TextUtils.equals(company.trim(), "Zain/زين")){
                    ussd = getString(R.string.ussd_short_code_zain);
                }else if(TextUtils.equals(company.trim(), "Sudani/سوداني")){
                    ussd = getString(R.string.ussd_short_code_sudani);
                }else if(TextUtils.equals(company.trim(), "MTN/ام تي ان")){
                    ussd = getString(R.string.ussd_short_code_mtn);
                }else {
                    ussd = "";
                }
                // Uri.encode turns '#' into %23 and leaves '*' alone, so the terminator survives
                // instead of being read as a URI fragment; with an empty prefix and card number
                // 123 the argument is "123%23".
                openDialer(Uri.encode(ussd + number + "#"));
            }

            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }
        };
        // Skips show() when the activity is finishing, since a dialog cannot be shown on a window
        // that is going away.
        if (!isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * Removes the loading dialog first so it goes away even if parsing throws. On success it
     * stores the data and carrier arrays, takes an optional currency, and builds a fresh adapter
     * over the carriers in a two-column grid; a false success leaves the grid as it was and shows
     * nothing.
     */
    private void handleVoucherPackages(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObjectResponse = new JSONObject(response);
            boolean success = jsonObjectResponse.getBoolean("success");
            if (success) {
                dataArray = jsonObjectResponse.getJSONArray("data");
                if(jsonObjectResponse.has("currency")){
                    currency = jsonObjectResponse.getString("currency");
                }
                telecomCompanies = jsonObjectResponse.getJSONArray("telecom_company");
                telecomAdapter = new TelecomAdapter(telecomCompanies, this);
                telecomList = (RecyclerView) findViewById(R.id.rcvTelecom);
                telecomList.setLayoutManager(new GridLayoutManager(this, 2));
                telecomList.setAdapter(telecomAdapter);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * "state" is read before success is checked, so a reply without it throws and neither the
     * confirmation nor the failure message appears. On success the card number and carrier go to
     * the dialer confirmation; otherwise the state text is shown.
     */
    private void handleVoucherExchange(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObjectResponse = new JSONObject(response);
            boolean success = jsonObjectResponse.getBoolean("success");
            String state = jsonObjectResponse.getString("state");
            if (success) {
                cardNumber = jsonObjectResponse.getString("card_number");
                telecomCompany = jsonObjectResponse.getString("telecom_company");
                showAirtimeConfirm(cardNumber, telecomCompany);
                onExchangeSuccess();
                selectedPosition = 0;
            } else {
                showMessageDialog(state);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Shows the server's state text in both outcomes; only a malformed reply ends in the log
     * instead of a dialog.
     */
    private void handleAirtimeExchange(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObjectResponse = new JSONObject(response);
            boolean success = jsonObjectResponse.getBoolean("success");
            String state = jsonObjectResponse.getString("state");
            if (success) {
                showMessageDialog(state);
            } else {
                showMessageDialog(state);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Same grid build as the voucher path, except that no currency is read from the reply.
     */
    private void showBundles(String response){
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObjectResponse = new JSONObject(response);
            boolean success = jsonObjectResponse.getBoolean("success");
            if (success) {
                dataArray = jsonObjectResponse.getJSONArray("data");
                telecomCompanies = jsonObjectResponse.getJSONArray("telecom_company");
                telecomAdapter = new TelecomAdapter(telecomCompanies, this);
                telecomList = (RecyclerView) findViewById(R.id.rcvTelecom);
                telecomList.setLayoutManager(new GridLayoutManager(this, 2));
                telecomList.setAdapter(telecomAdapter);
            }
        }catch (JSONException e){
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * As with the airtime handler, any well-formed reply ends in the state message dialog.
     */
    private void handleInternetExchange(String response){
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObjectResponse = new JSONObject(response);
            boolean success = jsonObjectResponse.getBoolean("success");
            String state = jsonObjectResponse.getString("state");
            if (success) {
                showMessageDialog(state);
            } else {
                showMessageDialog(state);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onResumeRequested() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_to_airtime);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_exchange_to_airtime));

        pointsAmount  = getIntent().getIntExtra("point", 0);

        itemNames = new ArrayList<>();
        itemValues = new ArrayList<>();

        itemNames.clear();
        itemValues.clear();

        exchangeType = getIntent().getExtras().getInt("miles_exchange_type", 1);

        // Voucher mode sets the currency from the session before the request, so a reply without a
        // currency key still leaves one in place; internet mode retitles the toolbar and requests
        // bundles.
        if(exchangeType==1){
            currency = session.getCurrency();
            requestVoucherPackages();
        }else{
            setToolbarTitle(getResources().getString(R.string.text_exchange_to_internet));
            requestInternetBundles();
        }



    }

    /**
     * Sends the user id and session token under request code 741, then shows a loading dialog that
     * the reply handler or an empty reply removes.
     */
    private void requestVoucherPackages(){
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.accumulate("user_id", session.getUserId());
            dataJsonObject.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.service.example/voucher_miles_package", dataJsonObject, 741, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsDisplayActivity", e);
        }
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the selected item's string form; the grid click writes the same static field, so
        // the last writer wins.
        selectedItemName = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Same shape as the voucher request, but it uses request code 75, whose reply goes to
     * showBundles.
     */
    private void requestInternetBundles() {

        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.accumulate("user_id", session.getUserId());
            dataJsonObject.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.service.example/bundle_miles_package", dataJsonObject, 75, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsDisplayActivity", e);
        }
        AppUtils.showProgressDialog(this, this.getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Nulls the reference after dismissing so the next showMessageDialog builds a new dialog
     * instead of updating a closed one.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Reuses a dialog that is still showing and only swaps its text, so consecutive replies never
     * open a second one; Done dismisses it and then calls onMessageDialogClosed.
     */
    private void showMessageDialog(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(message);
        } else {
            messageDialog = new MessageDialog(this, message, getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    dismissMessageDialog();
                    onMessageDialogClosed();
                }
            };
            messageDialog.show();
        }
    }

    /**
     * Binds the carrier array to grid cells, each showing a logo that Glide loads from a fixed
     * image base plus the item's "logo" value, along with the item's "name". Clicks read the
     * activity's static telecomCompanies rather than items.
     */
    public class TelecomAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray items;
        private ExchangeToAirtimeActivity activity;

        public TelecomAdapter(JSONArray items, ExchangeToAirtimeActivity activity) {
            this.items = items;
            this.activity = activity;
        }

        private class TelecomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            LinearLayout container;
            MyFontTextView titleText;

            public TelecomViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.ivmiles);
                container = (LinearLayout) view.findViewById(R.id.llmilesList);
                titleText = (MyFontTextView) view.findViewById(R.id.tv_title_name);
                container.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llmilesList) {
                    // getAdapterPosition can return NO_POSITION (-1) while a cell is being
                    // removed; getJSONObject then throws, and the catch drops the tap.
                    int position = getAdapterPosition();
                    try {
                        JSONObject jsonArray = telecomCompanies.getJSONObject(position);
                        // Only an is_active value of 1 proceeds, and any other value gets a
                        // coming-soon toast. The points go as text, so 250 becomes "250".
                        if (jsonArray.getInt("is_active") == 1) {
                            ExchangeToAirtimeActivity.selectedItemName = jsonArray.getString("name");
                            openCashOut("" + pointsAmount, exchangeType);
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.text_coming_soon), ExchangeToAirtimeActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Length of the array given at construction; a new reply builds a new adapter rather
            // than changing this one.
            return items.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolde,
                                     int position) {
            TelecomViewHolder holder = (TelecomViewHolder) viewHolde;
            try {
                // If an item fails to parse, the exception is only printed, so a recycled holder
                // keeps the logo and name it showed before.
                JSONObject jsonObject = items.getJSONObject(position);
                Glide.with(ExchangeToAirtimeActivity.this).load("https://images.service.example/ride/"
                        + jsonObject.getString("logo")).into(holder.thumbnail);
                holder.titleText.setText(jsonObject.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                          int position) {
            // Inflates with attachToRoot false so that the RecyclerView attaches the cell itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.layout_miles_list, viewGroup, false);
            return new TelecomViewHolder(view);

        }
    }
}
