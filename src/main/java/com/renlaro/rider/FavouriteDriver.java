/*
 * Shows the rider's favourite drivers near a given position and lets one be picked. A background
 * scheduler posts a message to statusHandler, whose handleMessage sends the list request with code
 * 65; onResponse passes the reply to handleFavouriteResponse, which refills drivers through
 * AddressParser and rebuilds the list adapter. Picking a driver stores its provider id in the
 * session and closes the screen with result 1. Polling starts in onCreate and onResume and stops
 * in onPause and onBackPressed, and scheduleRunning keeps start and stop from acting twice.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import session.Driver;

import util.AppLog;
import util.AppUtils;

import adapter.DriverAdapter;

import network.ApiRequest;

public class FavouriteDriver extends BaseActivity {

    private RecyclerView driverList;
    private MyFontTextView emptyText;
    private ArrayList<Driver> drivers;

    private DriverAdapter driverAdapter;

    private int selectedDriverIndex;
    private String serviceTypeId;
    private double latitude;
    private double longitude;

    /**
     * Built with the no-argument Handler constructor on the thread running onCreate, so
     * handleMessage, and the request it starts, run there rather than on the scheduler thread.
     */
    private Handler statusHandler;
    /**
     * True while an executor exists; keeps startSchedule from creating a second one when onCreate
     * and onResume both call it.
     */
    public boolean scheduleRunning;
    private ScheduledExecutorService scheduler;


    /**
     * Sends the user id with the coordinates the screen was opened with, and every poll reuses the
     * same position.
     */
    private void requestFavouriteDrivers(double latitude, double longitude) {
        JSONObject dataJsonObject = new JSONObject();
        try {
            dataJsonObject.accumulate("user_id", session.getUserId());
            dataJsonObject.accumulate("latitude", latitude);
            dataJsonObject.accumulate("longitude", longitude);
            new ApiRequest(this, "https://api.service.example/get_favourite_provider", dataJsonObject, 65, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("FavouriteDriver", e);
        }
    }

    private void handleFavouriteResponse(String response){
        // Cleared first so each poll replaces the list rather than appending to it.
        drivers.clear();
        if (AddressParser.parseFavouriteDrivers(response, drivers)) {
            if (drivers.size() > 0) {
                // A new adapter is built on each non-empty reply; the id passed to
                // onDriverSelected indexes drivers to find the provider id.
                driverAdapter = new DriverAdapter(this, drivers) {
                    @Override
                    public void onDriverSelected(int id) {
                        selectedDriverIndex = id;
                        String providerId = drivers.get(id).getProviderId();
                        session.setSelectedProviderId(providerId);
                        finishWithResult(1);
                    }
                };
                driverList.setAdapter(driverAdapter);
                setListVisible(true);
            } else {
                setListVisible(false);
            }
            AppUtils.removeProgressDialog();
        } else {
            setListVisible(false);
            onBackPressed();
            AppUtils.removeProgressDialog();
        }

    }

    private void finishWithResult(int resultCode) {
        // setResult is called before leaving so the caller receives the code.
        setResult(resultCode);
        onBackPressed();
    }

    private void createStatusHandler() {
        statusHandler = new Handler() {
            public void handleMessage(Message msg) {
                AppLog.log("MainDrawerActivity", "Check Trip Status");
                requestFavouriteDrivers(latitude, longitude);
            }
        };

    }

    private void setListVisible(boolean isVisible) {
        if (isVisible) {
            emptyText.setVisibility(View.GONE);
            driverList.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            driverList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {

        if (isOnline) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationChanged(boolean isRegistered) {
        if (isRegistered) {
            hideLocationDialog();

        } else {
            showLocationDialog();
        }

    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        switch (requestCode) {
            case 65:
                AppLog.log("GET_FAVOURITE_PROVIDER", response);
                handleFavouriteResponse(response);
                break;
        }

    }

    // Polls the favourite driver list every 5 seconds through the status handler
    public void startSchedule() {

        if (!scheduleRunning) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 polls at once, and the 5-second wait counts from the end of
            // each run. The task only posts a message, so the request itself runs on the handler's
            // thread.
            scheduler.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    Message msg = statusHandler.obtainMessage();
                    statusHandler.sendMessage(msg);
                }
            }, 0L, 5, TimeUnit.SECONDS);
            AppLog.log("MainDrawerActivity", "Schedule Start");

            scheduleRunning = true;
        }

    }

    public void stopSchedule() {


        if (scheduleRunning) {
            AppLog.log("MainDrawerActivity", "Schedule Stop");
            // Stops new runs, then blocks the calling thread for up to 60 seconds waiting for the
            // current one; if it has not ended, it forces shutdownNow and waits once more.
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60L, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60L, TimeUnit.SECONDS))
                        AppLog.log("MainDrawerActivity", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLog.handleException("MainDrawerActivity", ie);
                scheduler.shutdownNow();
                // Restores the interrupt flag, which is cleared when awaitTermination throws.
                Thread.currentThread().interrupt();
            }
            scheduleRunning = false;
        }

    }

    @Override
    public void reload() {
        reloadScreen();
    }

    @Override
    public void onResumeRequested() {
        reloadScreen();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stopping here covers a plain back press and also finishWithResult, which leaves through
        // onBackPressed too.
        stopSchedule();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_driver);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_pick_driver));

        driverList = (RecyclerView) findViewById(R.id.rvFavoriteList);
        driverList.setLayoutManager(new LinearLayoutManager(this));
        emptyText = (MyFontTextView) findViewById(R.id.tvNoFavFound);
        drivers = new ArrayList<>();

        // Without extras, latitude and longitude stay 0.0 and serviceTypeId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            serviceTypeId = bundle.getString("service_type_id");
        }

        // The handler must exist before the schedule starts, because the first run fires at once
        // and uses it.
        createStatusHandler();
        startSchedule();

    }

    @Override
    protected void onResume() {
        super.onResume();
        startSchedule();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSchedule();
        // Drops poll messages that are already queued so that none runs while the screen is
        // paused.
        statusHandler.removeCallbacksAndMessages(null);
    }
}
