/*
 * Lists the rider's trip history and narrows it to a chosen date range. onCreate binds the views,
 * sets up two date listeners and calls fetchHistory, which posts the user id and token under tag
 * 18 and shows a progress dialog. onResponse sends tag 18 bodies to handleHistoryResponse, which
 * parses them into trips and binds a new adapter. It sends tag 19 bodies to
 * handleTripDetailResponse, which stores the parsed trip and opens its detail. The pickers write
 * "year-month-day" text into the from and to views and record the limits the other picker uses. A
 * search filters the full trips list by that text, so repeated searches never narrow an earlier
 * result.
 */
package com.renlaro.rider;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyAppTitleFontTextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import session.Trip;

import util.ActivityHelper;
import util.AppLog;
import util.AppUtils;

import network.ApiRequest;

import adapter.TripHistoryAdapter;
import session.SessionManager;

public class TripHistoryActivity
        extends BaseActivity {

    public ActivityHelper helper;
    Trip tripDetail;
    private RecyclerView recyclerView;
    private TripHistoryAdapter adapter;
    private MyAppTitleFontTextView emptyView;
    /**
     * trips holds the last parsed history; every search filters this list, not the currently shown
     * one.
     */
    private ArrayList<Trip> trips, filteredTrips;
    /**
     * Created empty and passed to each adapter; nothing in this class adds to it.
     */
    private TreeSet<Integer> selectedStatuses;
    private ArrayList<Date> dates;
    private ImageView searchButton;
    private MyFontTextView titleView;
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    private MyFontTextView fromDateView, toDateView;
    private String selectedDateText;
    private RelativeLayout fromDateLayout, toDateLayout;
    /**
     * Each flag becomes true once its date is chosen and is never reset here. It tells the other
     * picker to apply the stored limit.
     */
    private boolean fromDateSet, toDateSet;
    /**
     * Shared by both date listeners, which clear and reuse it. It also supplies today's date in
     * onCreate.
     */
    private Calendar calendar;
    /**
     * Set once to today in onCreate. The date listeners' parameters shadow these names, so every
     * picker opens on today whatever was picked before.
     */
    private int selectedDay, selectedMonth, selectedYear;
    /**
     * Local midnight of the chosen from date, used as the to picker's minimum.
     */
    private long minDateMillis;
    /**
     * Local midnight of the chosen to date, used as the from picker's maximum.
     */
    private long maxDateMillis;

    /**
     * A date counts as unset while its view still shows the text_select_date placeholder. With
     * both set, a new adapter shows the filtered trips. With neither set, a generic toast appears.
     * With one set, the toast names the missing one; for example, a from date without a to date
     * asks for the to date.
     */
    private void onSearchClicked() {
        if (!TextUtils.equals(fromDateView.getText().toString(), getResources().getString(R.string.text_select_date))
                && !TextUtils.equals(toDateView.getText().toString(), getResources().getString(R.string.text_select_date))) {
            adapter = new TripHistoryAdapter(TripHistoryActivity.this, filterTripsByDate(trips, fromDateView.getText().toString(), toDateView.getText().toString()), selectedStatuses);
            recyclerView.setAdapter(adapter);
        } else if (TextUtils.equals(fromDateView.getText().toString(), getResources().getString(R.string.text_select_date))
                && TextUtils.equals(toDateView.getText().toString(), getResources().getString(R.string.text_select_date))) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_select_valid_date), TripHistoryActivity.this);
        } else {
            if (TextUtils.equals(fromDateView.getText().toString(), getResources().getString(R.string.text_select_date))) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_select_from_date), TripHistoryActivity.this);
            } else {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_select_to_date), TripHistoryActivity.this);
            }
        }

    }

    /**
     * Both bounds are inclusive: a trip whose parsed date equals either bound compares as 0 and is
     * kept. If a bound fails to parse, the result is empty. If a trip's date fails to parse, the
     * loop stops and only the matches found so far are returned.
     */
    private ArrayList<Trip> filterTripsByDate(ArrayList<Trip> filterTrips, String fromDateString, String toDateString) {
        ArrayList<Trip> filteredTrips = new ArrayList<>();
        try {
            Date startDate = AddressParser.dateFormat.parse(fromDateString);
            Date endDate = AddressParser.dateFormat.parse(toDateString);
            for (int i = 0; i < filterTrips.size(); i++) {
                Date tripDate = AddressParser.dateFormat.parse(filterTrips.get(i).getTripDate());
                if (tripDate.compareTo(startDate) >= 0
                        && tripDate.compareTo(endDate) <= 0) {
                    AppLog.log("date", "ok");
                    filteredTrips.add(filterTrips.get(i));
                }
            }
        } catch (ParseException e) {
            AppLog.handleException("TripHistoryActivity", e);
        }
        return filteredTrips;
    }

    /**
     * If building the JSON throws, no request is sent and no dialog is shown. Otherwise the dialog
     * stays up until onResponse removes it.
     */
    private void fetchHistory() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", SessionManager.getUserId());
            json.accumulate("token", SessionManager.getSessionToken());
            new ApiRequest(TripHistoryActivity.this, "https://api.example/userhistory",
                    json, 18, TripHistoryActivity.this, "POST");
            AppUtils.showProgressDialog(TripHistoryActivity.this, getResources().getString(R.string.msg_waiting_for_history), false, null);
        } catch (JSONException e) {
            AppLog.handleException("TripHistoryActivity", e);
        }
    }

    /**
     * The list is cleared first, so a failed parse leaves it empty rather than stale. parseTrips
     * fills the list and reports success. The dialog is removed on both branches.
     */
    private void handleHistoryResponse(String response) {
        trips.clear();
        if (AddressParser.parseTrips(response, trips)) {
            adapter = new TripHistoryAdapter(TripHistoryActivity.this, trips, selectedStatuses);
            recyclerView.setAdapter(adapter);
            // true means the list has rows: it shows the recycler and hides the empty text.
            setEmptyVisible(trips.size() > 0);
            AppUtils.removeProgressDialog();
        } else {
            setEmptyVisible(false);
            AppUtils.removeProgressDialog();
        }
    }

    /**
     * On success the parsed trip is stored in tripDetail before openTripDetail runs. On a false
     * flag only the dialog is removed.
     */
    private void handleTripDetailResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            boolean isSuccess = json.getBoolean("success");
            if (isSuccess) {
                this.tripDetail = AddressParser.parseTripDetail(response);
                AppUtils.removeProgressDialog();
                openTripDetail(TripHistoryActivity.this, false);
            } else {
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            AppLog.handleException("HistoryDetailActivity", e);

        }
    }

    /**
     * With a to date chosen, the upper limit is midnight of that chosen to date. Otherwise the
     * limit is now.
     */
    private void showFromDatePicker() {
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, fromDateListener, selectedYear, selectedMonth, selectedDay);
        if (toDateSet) {
            fromDatePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
        } else {
            fromDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        fromDatePickerDialog.show();
    }

    /**
     * The to date can never be later than now. Once a from date exists it also can't be earlier
     * than that date's midnight, so the chosen range cannot be inverted.
     */
    private void showToDatePicker() {
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, toDateListener, selectedYear, selectedMonth, selectedDay);
        if (fromDateSet) {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePickerDialog.getDatePicker().setMinDate(minDateMillis);
        } else {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        toDatePickerDialog.show();
    }

    /**
     * The flag means "has items": true hides the empty text and shows the list, false does the
     * reverse.
     */
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onResponse(String response, int statusCode) {
        if (TextUtils.isEmpty(response)) {
            AppUtils.removeProgressDialog();
            return;
        }
        // Tag 18 matches the request from fetchHistory. Any tag other than 18 or 19 is ignored; an
        // empty or null body only removes the progress dialog.
        switch (statusCode) {
            case 18:
                AppLog.log("USER_HISTORY", response);
                handleHistoryResponse(response);
                break;
            case 19:
                AppLog.log("USER_TRIP_DETAIL", response);
                handleTripDetailResponse(response);
                break;
        }
    }
    
    @Override
    public void setProgressVisible(boolean isRefreshing) {
        if (isRefreshing) {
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

    /**
     * Routes the search icon and the two date rows; other views do nothing here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivSearchHistory) {
            onSearchClicked();
        } else if (id == R.id.rlFromDate) {
            showFromDatePicker();
        } else if (id == R.id.rlToDate) {
            showToDatePicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_history));
        helper = new ActivityHelper(this);
        emptyView = (MyAppTitleFontTextView) findViewById(R.id.tvNoItemHistory);
        searchButton = (ImageView) findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        titleView = (MyFontTextView) findViewById(R.id.tvToolbarTitle);
        fromDateView = (MyFontTextView) findViewById(R.id.tvFromDate);
        toDateView = (MyFontTextView) findViewById(R.id.tvToDate);
        fromDateLayout = (RelativeLayout) findViewById(R.id.rlFromDate);
        toDateLayout = (RelativeLayout) findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The collections are created before fetchHistory at the end of onCreate, because the
        // response handler clears and fills trips.
        trips = new ArrayList<>();
        filteredTrips = new ArrayList<>();
        selectedStatuses = new TreeSet<>();
        dates = new ArrayList<>();
        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DATE);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        // The toolbar title uses a font loaded from the app's bundled assets.
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf"));
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                // One is added because Calendar months are 0-based, and no zero padding is
                // applied. Search parses this visible text back with AddressParser.dateFormat, so
                // the text itself is the stored bound.
                selectedDateText = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                fromDateView.setText(selectedDateText);
                // Clearing first zeroes the time fields, so the stored millis is local midnight of
                // the chosen day.
                calendar.clear();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                minDateMillis = calendar.getTimeInMillis();
                fromDateSet = true;
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                selectedDateText = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                toDateView.setText(selectedDateText);
                calendar.clear();
                calendar.set(selectedYear, selectedMonth, selectedDay);
                // This becomes the from picker's upper limit on its next opening.
                maxDateMillis = calendar.getTimeInMillis();
                toDateSet = true;
            }
        };
        fetchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, together with the approval listener, so both point at this
        // screen while it is in front.
        setNetworkListener(TripHistoryActivity.this);
        registerApprovalListener(TripHistoryActivity.this);
    }
}
