/*
 * Lets the rider pick a charity and donate points to it. onCreate sends request 730 for the
 * charity list, and showCharities rebuilds the shared charities list that the inner CharityAdapter
 * reads directly. Tapping a row stores that charity's phone and name, fills the donate form and
 * swaps the form in for the list. The donate button checks the typed amount and asks for
 * confirmation; on confirm, submitDonation sends request 731. onResponse routes both replies, and
 * back navigation first returns from the form to the list before it leaves the screen.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.Charity;

import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;
import network.ApiRequest;

public class CharityActivity extends BaseActivity {
    private RecyclerView charitiesRecycler;

    private CharityAdapter charitiesAdapter;

    private ArrayList<Charity> charities;
    private LinearLayout donateForm;
    private LinearLayout charityListLayout;
    /**
     * Read from the "transferable_pints" intent extra, or 0 when the extra is absent; onClick
     * compares the typed amount against it.
     */
    private int transferablePoints;
    private MyFontTextView selectedCharityNameView;
    private MyFontTextView selectedCharityNoView;
    private MyFontButton donateButton;

    /**
     * Set from the tapped row, then used in the confirm dialog text; donatingPhone is also the
     * number the donation is sent to.
     */
    String charityName;
    private MyFontEdittextView pointsInput;
    private ImageView selectedCharityImage;
    String donatingPhone;
    private ConfirmDialog confirmDialog;
    /**
     * Raw text of the points field, kept as a string so it goes unchanged into points_amount.
     */
    String donatingPoints;

    /**
     * Posts the points and the charity's phone with the user id and token as request 731, then
     * shows a progress dialog that handleDonationResult removes.
     */
    private void submitDonation(String points, String donorPhone) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", session.getUserId());
            json.accumulate("token", session.getSessionToken());
            json.accumulate("points_amount", points);
            json.accumulate("phone", donorPhone);
            new ApiRequest(this, "https://api.service.example/donate_points_to_charity", json, 731, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_donate), false, null);
        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * The loading dialog is removed first, so it closes even if parsing fails. On success the list
     * is cleared before refilling, so repeated loads don't duplicate rows. Each logo file name is
     * prefixed with the image base address. The adapter holds this same list instance, so
     * notifyDataSetChanged is enough to refresh it. On failure the whole list layout is hidden.
     */
    private void showCharities(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                charities.clear();
                JSONArray charityList = json.getJSONArray("charity_list");
                for (int index = 0; index < charityList.length(); index++) {
                    Charity c = new Charity();
                    c.setId(charityList.getJSONObject(index).getString("_id"));
                    c.setPhone(charityList.getJSONObject(index).getString("phone"));
                    c.setName(charityList.getJSONObject(index).getString("name"));
                    c.setLogo("https://images.service.example/ride/" + charityList.getJSONObject(index).getString("logo"));
                    charities.add(c);
                }
                charitiesRecycler.setVisibility(View.VISIBLE);
                charitiesAdapter.notifyDataSetChanged();
            } else {
                charityListLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * The progress dialog shown here is removed by showCharities, or by onResponse when the reply
     * is empty.
     */
    private void loadCharities() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", session.getUserId());
            jsonObject.accumulate("token", session.getSessionToken());
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(this, "https://api.service.example/get_charities", jsonObject,
                    730, this, "POST");
        } catch (JSONException ex) {
            AppLog.handleException("PointsExchange", ex);
        }
    }

    /**
     * Both outcomes show the server's error_code text as a toast and remove the dialog; only
     * success calls reloadScreen. A parse error still removes the dialog.
     */
    private void handleDonationResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                AppUtils.showErrorToast(json.getString("error_code"), this);
                AppUtils.removeProgressDialog();
                reloadScreen();
            } else {
                AppUtils.showErrorToast(json.getString("error_code"), this);
                AppUtils.removeProgressDialog();
            }

        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    /**
     * Swaps the donate form and the charity list, keeping exactly one of them visible.
     */
    private void toggleDonateForm() {
        if (donateForm.getVisibility() == View.VISIBLE) {
            donateForm.setVisibility(View.GONE);
            charityListLayout.setVisibility(View.VISIBLE);
        } else {
            donateForm.setVisibility(View.VISIBLE);
            charityListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onResponse(String response, int requestType) {
        // An empty reply also removes the progress dialog, so it does not stay open when no
        // handler runs.
        if (TextUtils.isEmpty(response)) {
            AppUtils.removeProgressDialog();
            return;
        }

        switch (requestType) {
            case 730:
                AppLog.log("CHARITY_RESPONSE", response);
                showCharities(response);
                break;
            case 731:
                AppLog.log("DONATE_POINTS_TO_CHARITY", response);
                handleDonationResult(response);
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean isLoading) {
        if (isLoading)
            showProgressView();
        else
            hideProgressView();
    }

    protected void showConfirmDialog() {
        // If a confirm dialog is already showing, the method returns, so repeated taps never stack
        // dialogs.
        String confirmText = getString(R.string.text_donation_confirm, "" + donatingPoints, charityName);

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new ConfirmDialog(this,
                getString(R.string.text_exchange_to_cash),
                confirmText,
                getString(R.string.donate_dtring),
                getString(R.string.text_cancel), false) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                // The stored points and phone are sent only after the user confirms; a negative
                // click just closes the dialog.
                submitDonation(donatingPoints, donatingPhone);
            }
        };

        confirmDialog.show();
    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onBackNavigation() {
        // Back from the donate form clears the typed points and returns to the list instead of
        // leaving the screen.
        if (donateForm.getVisibility() == View.VISIBLE) {
            pointsInput.setText("");
            charityListLayout.setVisibility(View.VISIBLE);
            donateForm.setVisibility(View.GONE);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDonateNow:
                // An empty field shows an error. Otherwise the text is parsed as a BigInteger and
                // compared with transferablePoints, and the confirm dialog opens only when the
                // amount is not below that value. For example, with transferablePoints 100, typing
                // 50 shows the transferable-amount toast, while typing 100 or 150 opens the
                // dialog.
                donatingPoints = pointsInput.getText().toString();

                if (TextUtils.isEmpty(donatingPoints)) {
                    AppUtils.showToast(getResources().getString(R.string.text_points_error), this);
                    pointsInput.requestFocus();
                } else if (new BigInteger(donatingPoints).compareTo(BigInteger.valueOf(transferablePoints)) < 0) {
                    AppUtils.showToast(
                            getResources().getString(R.string.text_transfareble_amount) + " "
                                    + transferablePoints + " "
                                    + getResources().getString(R.string.text_points), this);
                    pointsInput.requestFocus();
                } else {
                    showConfirmDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity);


        charityListLayout = (LinearLayout) findViewById(R.id.llCharities);
        donateForm = (LinearLayout) findViewById(R.id.llDonate);

        selectedCharityNameView = (MyFontTextView) findViewById(R.id.tvCharityName);
        selectedCharityNoView = (MyFontTextView) findViewById(R.id.tvSelectedCharityNo);
        donateButton = (MyFontButton) findViewById(R.id.btnDonateNow);
        pointsInput = (MyFontEdittextView) findViewById(R.id.edDonatingMiles);
        selectedCharityImage = (ImageView) findViewById(R.id.ivSelectedCharity);

        donateButton.setOnClickListener(this);
        loadCharities();

        initToolbar();

        if (getIntent() != null)
            transferablePoints = getIntent().getIntExtra("transferable_pints", 0);

        setToolbarTitle(getResources().getString(R.string.text_donate_now));

        charitiesRecycler = (RecyclerView) findViewById(R.id.rcvCharityList);

        charities = new ArrayList<>();
        charitiesAdapter = new CharityAdapter(charities);

        charitiesRecycler.setLayoutManager(new LinearLayoutManager(this));
        charitiesRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, charitiesRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stores the tapped charity's phone and name for the dialog and the request; the
                // form shows the phone with the session's country code in front.
                donatingPhone = charities.get(position).getPhone();
                charityName = charities.get(position).getName();

                selectedCharityNameView.setText(charityName);
                selectedCharityNoView.setText(session.getCountryPhoneCode() + donatingPhone);

                // Loads the selected logo at 300 by 300, using the ellipse drawable as both
                // placeholder and error image.
                Glide.with(CharityActivity.this).load(charities.get(position).getLogo()).dontAnimate()
                        .error(R.drawable.ellipse)
                        .override(300, 300).placeholder(R.drawable.ellipse).into(selectedCharityImage);

                toggleDonateForm();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        charitiesRecycler.setAdapter(charitiesAdapter);
    }

    /**
     * Reads the list it is given directly rather than a copy, so the activity's clear-and-add
     * changes show after notifyDataSetChanged.
     */
    class CharityAdapter extends RecyclerView.Adapter<CharityAdapter.CharityViewHolder> {

        private List<Charity> charities;

        public CharityAdapter(List<Charity> charities) {
            this.charities = charities;
        }

        @Override
        public CharityAdapter.CharityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_charities_list, parent, false);
            return new CharityViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CharityAdapter.CharityViewHolder holder, int position) {
            Charity charity = charities.get(position);
            // Row logos load at 80 by 80, with the ellipse drawable as both placeholder and error
            // image.
            Glide.with(CharityActivity.this).load(charity.getLogo()).dontAnimate().error(R.drawable.ellipse)
                    .override(80, 80).placeholder(R.drawable.ellipse).into(holder.logoView);
            holder.phoneView.setText(charity.getPhone());
            holder.nameView.setText(charity.getName());
        }

        @Override
        public int getItemCount() {
            return charities.size();
        }

        /**
         * Looks up the three row views once per holder, so binding only sets their content.
         */
        class CharityViewHolder extends RecyclerView.ViewHolder {

            MyFontTextView nameView;
            MyFontTextView phoneView;
            ImageView logoView;

            public CharityViewHolder(View view) {
                super(view);
                nameView = (MyFontTextView) view.findViewById(R.id.tvCharityName);
                phoneView = (MyFontTextView) view.findViewById(R.id.tvCharityPhone);
                logoView = (ImageView) view.findViewById(R.id.ivCharityImage);
            }
        }
    }
}
