/*
 * Lists the rider's future trips and, when the session marks a trip as ongoing, also shows a card
 * with that trip's address and status. onCreate wires up the list and sends request 32 for future
 * trips. onResponse sends replies for 32 to showTrips, which fills the shared trips list through
 * AddressParser, and replies for 38 to handleCancelResult. Tapping a row stores its index in
 * selectedTripIndex and publishes the trip through Trip.setInstance before handleItemClick runs; a
 * later successful cancel removes the row at that stored index.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyAppTitleFontTextView;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import session.Trip;

import util.AppLog;
import util.AppUtils;
import network.ApiRequest;
import adapter.TripsAdapter;

public class BookingActivity extends BaseActivity {
    private MyFontTextView ongoingTripStatus;
    private MyFontTextView ongoingTripTitle;
    private MyFontTextView ongoingTripAddress;
    private ArrayList<Trip> trips;

    private CardView ongoingTripCard;
    private MyAppTitleFontTextView noItemTitle;

    private RecyclerView tripsRecycler;
    private TripsAdapter tripsAdapter;
    /**
     * Index of the last tapped row; handleCancelResult removes the trip at this position, so it
     * must still match the list when the cancel reply arrives.
     */
    private int selectedTripIndex;
    private String pendingTripId = "";

    /**
     * On success the stored row is removed, and the empty-state title replaces the list once no
     * trips remain; otherwise the server's error_code is shown as a toast.
     */
    private void handleCancelResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                trips.remove(selectedTripIndex);
                tripsAdapter.notifyDataSetChanged();

                if (trips.isEmpty())
                    setTripsVisible(false);
            } else {
                AppUtils.showErrorToast(json.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLog.handleException("BookingActivity", e);
        }
    }

    /**
     * Sends the user id and session token; the reply returns through onResponse as request 32.
     */
    private void loadFutureTrips() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", session.getUserId());
            json.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.service.example/getfuturetrip", json, 32, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("BookingActivity", e);
        }
    }

    /**
     * AddressParser.parseFutureTrips fills the shared trips list, and its boolean result decides
     * between showing the list with a freshly built adapter and showing the empty-state title.
     */
    private void showTrips(String response) {
        if (AddressParser.parseFutureTrips(response, trips)) {
            tripsAdapter = new TripsAdapter(trips);
            tripsRecycler.setAdapter(tripsAdapter);
            setTripsVisible(true);
        } else {
            setTripsVisible(false);
        }
    }

    /**
     * Status 2, 4, 6 and 9 each select a label string; any other value leaves the previous text
     * unchanged.
     */
    private void showTripStatus(int tripStatus) {
        switch (tripStatus) {
            case 2:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_started));
                break;
            case 4:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_arrvied));
                break;
            case 6:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_started));
                break;
            case 9:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_completed));
                break;
        }
    }


    /**
     * Exactly one of the list and the no-items title is visible at a time.
     */
    private void setTripsVisible(boolean isVisible) {
        if (isVisible) {
            tripsRecycler.setVisibility(View.VISIBLE);
            noItemTitle.setVisibility(View.GONE);
        } else {
            tripsRecycler.setVisibility(View.GONE);
            noItemTitle.setVisibility(View.VISIBLE);
        }

    }

    private void setOngoingTripVisible(boolean isVisible) {
        if (isVisible) {
            ongoingTripTitle.setVisibility(View.VISIBLE);
            ongoingTripCard.setVisibility(View.VISIBLE);
        } else {
            ongoingTripTitle.setVisibility(View.GONE);
            ongoingTripCard.setVisibility(View.GONE);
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
        // Replies with an empty or null body are ignored, so neither handler runs.
        if (TextUtils.isEmpty(response))
            return;

        switch (requestType) {
            case 32:
                AppLog.log("GET_FUTURE_TRIP", response);
                showTrips(response);
                break;
            case 38:
                AppLog.log("CANCEL_SCHEDULED_TRIP", response);
                handleCancelResult(response);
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the ongoing-trip card leaves this screen with the same slide animation as
            // back.
            case R.id.cvOngoingTrip:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Preorders));

        tripsRecycler = (RecyclerView) findViewById(R.id.rcvBooking);

        ongoingTripCard = (CardView) findViewById(R.id.cvOngoingTrip);
        ongoingTripCard.setOnClickListener(this);
        ongoingTripTitle = (MyFontTextView) findViewById(R.id.tvOngoingTrip);

        ongoingTripAddress = (MyFontTextView) findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatus = (MyFontTextView) findViewById(R.id.tvOngoingTripStatus);

        ongoingTripTitle = (MyFontTextView) findViewById(R.id.tvOngoingTrip);
        noItemTitle = (MyAppTitleFontTextView) findViewById(R.id.tvNoItemBooking);

        trips = new ArrayList<>();

        tripsRecycler.setLayoutManager(new LinearLayoutManager(this));
        tripsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, tripsRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedTripIndex = position;
                Trip.setInstance(trips.get(position));
                handleItemClick();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // The list starts hidden; showTrips decides what to show once the request 32 reply is
        // handled.
        loadFutureTrips();
        setTripsVisible(false);

        // 1 means a trip is currently running
        if (session.getOngoingTripFlag() == 1) {
            setOngoingTripVisible(true);

            int tripStatus = session.getTripStatus();
            ongoingTripAddress.setText(session.getTripAddress());
            showTripStatus(tripStatus);
        } else {
            setOngoingTripVisible(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for network and approval callbacks each time the screen resumes, so onDeclined
        // and onApproved reach this activity.
        setNetworkListener(this);
        registerApprovalListener(this);
    }
}
