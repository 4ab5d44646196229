/*
 * Runs the rider's main screen: a navigation drawer and a bottom bar that open other screens, and
 * one container that shows the map fragment (TripScreen), the trip fragment or the feedback
 * fragment. When the location client connects, onConnected either shows the map or calls
 * fetchTripStatus with this activity as callback. That call's response reaches onResponse and
 * handleTripStatus, which calls fetchProviderInfo; handleProviderInfo then picks the fragment. Two
 * single-thread executors only post ticks to main-thread handlers: one polls trip status every 5
 * seconds and one refreshes the user location every second. Each location fix is smoothed into the
 * static currentLocation and then passed to the registered LocationListener. onStart registers the
 * broadcast receivers and asks for location permission, and onStop stops both schedules,
 * unregisters the receivers and stops location updates.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DrawerAdapter;
import adapter.PlacesAutocompleteAdapter;

import api.ApiClient2;

import helper.LogoutHelper;

import com.renlaro.rider.call.CallService;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.ebirr.EbirrActivity;
import com.renlaro.rider.mart.StoreProductActivity;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.UserObject;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import fragments.BaseFragment;
import fragments.FeedbackFragment;
import fragments.TripFragment;
import screens.TripScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;
import recycler.ResponseListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import session.DrawerItem;

import util.AppLog;
import util.AppUtils;
import util.BottomNavigationViewHelper;
import com.bumptech.glide.Glide;
import util.KalmanLocationFilter;
import util.LocationHelper;
import session.SessionManager;

public class MainDrawerActivity extends BaseActivity implements LocationHelper.ApiCallback
{
	/**
	 * Base list for requestCallPermissions, which copies it and adds POST_NOTIFICATIONS on API 33
	 * and above.
	 */
	private static final String[] requiredPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
    public LinearLayout bottomSheetLayout, sheetTitleLayout,discountLayout,navPointsLayout;
	public MyFontTextView sheetDescription;
	public MyFontTextViewMedium driverNameText;
	public MyFontTextViewSemiBold plateNumberText;
	public MyFontTextView carInfoText;
	public MyFontTextView userPointsText;
	public CircleImageView driverPhoto;
	public CircleImageView nextButton;
	public ImageView sheetIcon;
	public ImageView sheetImage;
	public ImageView scanImage,offerImage,menuImage;
	public LinearLayout pointsLayout;
    public MyFontTextView discountText;
    public ConnectivityReceiver connectivityReceiver;
	public DrawerLayout drawerLayout;
	public LinearLayout tripInfoLayout;
	public LinearLayout goTripInfoLayout;
	/**
	 * Static, so every instance shares it. updateCurrentLocation keeps the first fix object and
	 * writes later filtered values into it, and onConnected replaces it with the last known
	 * location.
	 */
	public static Location currentLocation;
	public PlacesAutocompleteAdapter sessionHelper;
	public ResponseListener cancelCallback;
	/**
	 * Assigned by showMapFragment and switchContentFragment; the handlers and the back logic look
	 * fragments up by tag instead of reading these fields.
	 */
	TripScreen mapFragment;
	TripFragment tripFragment;
	public MyFontTextView sheetTitle;
	private RecyclerView drawerRecyclerView;
	private ArrayList<DrawerItem> drawerItems;
	private RecyclerView.LayoutManager layoutManager;
	private ActionBarDrawerToggle drawerToggle;
	public LocationHelper locationClient;
	/**
	 * Each executor thread only posts an empty Message. The matching Handler, created on the main
	 * thread in onCreate, does the fragment and network work on that thread.
	 */
	private ScheduledExecutorService tripStatusExecutor;
	private Handler tripStatusHandler;
	private Handler userLocationHandler;
	public ImageView otherReasonIcon;
	/**
	 * Built in onCreate with 25.0f; it receives every fix through updateCurrentLocation.
	 */
	private KalmanLocationFilter locationFilter;
	/**
	 * The only receiver of forwarded fixes; each call to setLocationListener replaces the previous
	 * one.
	 */
	private LocationListener locationListener;
	private DrawerAdapter drawerAdapter;
	private FrameLayout containerFrame;
	/**
	 * Index into drawerItems chosen by the last tap, or drawerItems.size() after a, which b treats
	 * as no item chosen.
	 */
	private int drawerPosition;
	private ConfirmDialog tripCancelledDialog;
	public Dialog cancelReasonDialog;
	private MyFontTextView reasonOneText, reasonTwoText, reasonThreeText, reasonFourText, reasonSixText, reasonSevenText;
	private MyFontEdittextView otherReasonInput;
	public LinearLayout reasonsLayout, otherReasonLayout, offerScanLayout;
	/**
	 * Guards startTripStatusSchedule and stopTripStatusSchedule, so at most one trip status
	 * executor runs at a time.
	 */
	public boolean tripStatusScheduled;
	/**
	 * While false and trip info is enabled, updateTripInfoView fills the driver panel. While true,
	 * the back key goes to the animated map instead of closing the app.
	 */
	public boolean tripActive = false;
	public boolean pendingStateFlag = false;
	public boolean awaitingProviderInfo = false;
	/**
	 * Decides which fragment gets each polled trip status response: the trip fragment when true,
	 * the map fragment otherwise.
	 */
	public boolean tripScreenShown;
    public AdminApprovedReceiver adminApprovedReceiver;
	public BottomNavigationView bottomNavigationView;
	private ScheduledExecutorService userLocationExecutor;
	public boolean userLocationScheduled;
	public BottomSheetBehavior sheetBehavior;

	/**
	 * Only the first result is read. For request code 2 that is ACCESS_FINE_LOCATION, the first
	 * entry requestLocationPermissions asks for. On denial, the rationale dialog appears only if
	 * both coarse and fine may still show a rationale. Otherwise the app settings screen opens
	 * with request code 2, and onActivityResult asks for permission again on return.
	 */
	private void handleLocationPermissionResult(int[] grantResults) {
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locationClient.startLocationUpdates();
		} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(MainDrawerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
					ActivityCompat.shouldShowRequestPermissionRationale(MainDrawerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				showPermissionDialog(MainDrawerActivity.this);
			} else {
				dismissPermissionDialog();
				openAppSettings(2);
			}
		}
	}

	private void openHistory()
	{
		// Used by the bottom bar's history item; the drawer's id "4" opens TripHistoryActivity
		// instead.
		startActivity(new Intent(this, HistoryActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	/**
	 * The whole setup sits in one try. If the menu JSON fails to parse, the ebirr item stays and
	 * no selection listener or helper configuration is applied.
	 */
	private void setupBottomNavigation() {
		try {
			bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
			JSONArray jsonArray = new JSONArray(session.getMenuJson());
			String s = jsonArray.toString();
			// The ebirr item is kept only if the serialized menu JSON contains the text
			// "ic_credit_card" anywhere; otherwise it is removed from the bar.
			if (s.contains("ic_credit_card"))
			{
				//do not remove ebirr
			}
			else {
				bottomNavigationView.getMenu().removeItem(R.id.action_ebirr);
			}

			bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
				@SuppressWarnings("StatementWithEmptyBody")
				@Override
				public boolean onNavigationItemSelected(@NonNull MenuItem item) {
					// Every selection first sets the from-page to OTHER, and only home sets it
					// back to FMAP. handleTripStatus and handleProviderInfo move to the map or
					// trip fragment only when the from-page is FMAP.
					session.setFromPage("OTHER");
					switch (item.getItemId()) {
						case R.id.action_home:
							session.setFromPage("FMAP");
							showMapFragment();
							break;
						case R.id.action_help:
							openHelp();
							break;
						case R.id.action_history:
							openHistory();
							break;
						case R.id.action_proflie:
							openProfile();
							break;
						case R.id.action_ebirr:
							tripInfoLayout.setVisibility(View.GONE);
							openEbirr();
							break;
					}
					return true;
				}
			});
			BottomNavigationViewHelper.configure(bottomNavigationView);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from onCreate, prepareForFragment and resetToolbarLayout. The old toggle is removed
	 * first, so repeated calls never stack several listeners that would each run the close
	 * dispatch.
	 */
	private void setupDrawerToggle() {
		drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
		if (drawerToggle != null) {
			drawerLayout.removeDrawerListener(drawerToggle);
		}

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				toolbar, 0, 0) {

			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				// drawerPosition is set one past the last item here. b ignores any position at or
				// past the end, so no item runs.
				drawerPosition = drawerItems.size();
				drawerAdapter.notifyDataSetChanged();
			}

			// Navigation waits until the drawer has finished closing; a tap only records
			// drawerPosition and closes the drawer. The switch keys on the item's string id, not
			// its position. For example, an item with id "4" at position 2 sets drawerPosition to
			// 2 and then opens trip history. Ids with no case do nothing.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				session.setFromPage("OTHER");
				if (drawerPosition >= drawerItems.size())
					return;

				switch (drawerItems.get(drawerPosition).getId()) {

					case "1":
						openBooking();
						break;

					case "2":
						openMenuOptionTwo();
						break;

					case "4":
						openTripHistory();
						break;


					case "0":
						openProfile();
						break;


					case "7":
						openNotifications();
						break;

					case "6":
						openPaymentMethods();
						break;

					case "5":
						openReferrals();
						break;

					case "3":
						openMenuOptionThree();
						break;

					case "8":
						// The promotions flag is set before the location checks, so it stays set
						// even when nothing opens. With location enabled but no LatLng known yet,
						// the tap does nothing.
						session.setFromPromotions(true);
						// openPromotions reads session.getLatLng(), so it is called only when a
						// LatLng is known; with location off and none known the location dialog is
						// shown.
						if (!AppUtils.isLocationEnabled(MainDrawerActivity.this)) {
							if (session.getLatLng() != null)
								openPromotions();
							else
								showLocationDialog();

						} else if (session.getLatLng() != null) {
							openPromotions();
						}
						break;

					case "9":
						openEmergencyContacts();
						break;

					case "10":
						openMenuOptionTen();
						break;
					case "11":
						openHelp();
				}
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
		// Set after syncState so this drawable replaces the toggle's default icon.
		toolbar.setNavigationIcon(R.drawable.ic_toolbar);
	}

	/**
	 * Must run before setupDrawerToggle, whose callbacks read drawerItems and drawerAdapter.
	 * onCreate allocates drawerItems before calling it, and the clear() lets a later call rebuild
	 * the list from the session's menu JSON and options.
	 */
	private void setupDrawerList() {
		// Adding Items to list
		drawerItems.clear();
		AppUtils.loadDrawerItems(MainDrawerActivity.this, drawerItems, session.getMenuJson(), session.getMenuOptions());

		drawerAdapter = new DrawerAdapter(this, drawerItems);

		drawerRecyclerView = (RecyclerView) findViewById(R.id.listViewDrawer);
		layoutManager = new LinearLayoutManager(MainDrawerActivity.this);
		drawerRecyclerView.setLayoutManager(layoutManager);
		drawerRecyclerView.setAdapter(drawerAdapter);

		// Drawer Item click listeners

		drawerRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(MainDrawerActivity.this,
				drawerRecyclerView, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				AppLog.log("Call", "call");
				drawerPosition = position;
				drawerLayout.closeDrawer(Gravity.START);
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));

	}

	/**
	 * Each tick looks both fragments up by tag and passes one of them to fetchTripStatus as its
	 * callback. The response therefore goes to that fragment, not to this activity's onResponse.
	 */
	private void setupTripStatusHandler() {
		tripStatusHandler = new Handler() {
			public void handleMessage(Message msg) {
				AppLog.log("MainDrawerActivity", "Check Trip Status");
				FragmentManager fm = getSupportFragmentManager();
				TripScreen mapFragment = (TripScreen) fm.findFragmentByTag("MapFragment");
				TripFragment tripFragment = (TripFragment) fm.findFragmentByTag("tripFragment");
				if (tripScreenShown) {
					fetchTripStatus(tripFragment);
				} else {
					fetchTripStatus(mapFragment);
				}
			}
		};
	}

	private void onLogoutComplete(boolean success) {
		session.setLoggedIn(false);
	}

	/**
	 * A null fix is ignored. The first fix object becomes currentLocation itself, so the filtered
	 * values are written back into the same object that onLocationChanged then forwards. Later
	 * fixes are forwarded unfiltered while only currentLocation takes the filter output.
	 */
	private void updateCurrentLocation(Location location) {
		if (location == null)
			return;

		if (currentLocation == null)
			currentLocation = location;

		// The filter receives latitude, longitude, accuracy and the fix time; its smoothed
		// latitude, longitude and accuracy then overwrite currentLocation.
		locationFilter.update(
				location.getLatitude(),
				location.getLongitude(),
				location.getAccuracy(),
				location.getTime()
		);
		currentLocation.setLatitude(locationFilter.getLatitude());
		currentLocation.setLongitude(locationFilter.getLongitude());
		currentLocation.setAccuracy(locationFilter.getAccuracy());
	}

	/**
	 * Run before the trip or feedback fragment is added. It rebuilds the toolbar and drawer
	 * toggle, resets the session helper, turns the toolbar back to drawer mode and places the
	 * container below the toolbar.
	 */
	private void prepareForFragment() {
		initToolbar();
		setupDrawerToggle();
		session.reset();
		setToolbarBackMode(false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		lp.addRule(RelativeLayout.BELOW, R.id.appToolbar);
		containerFrame.setLayoutParams(lp);
	}

	/**
	 * The progress dialog is removed on every path, including a parse failure. Only success shows
	 * the server message and calls onComplaintAdded.
	 */
	private void handleComplaintResponse(String response) {
		try {
			JSONObject jObject = new JSONObject(response);
			if (jObject.getBoolean("success")) {
				AppUtils.removeProgressDialog();
				AppUtils.showToast(jObject.getString("message"), MainDrawerActivity.this);
				onComplaintAdded();
			} else {
				AppUtils.removeProgressDialog();
			}
		} catch (JSONException e) {
			AppUtils.removeProgressDialog();
			AppLog.handleException("tripFragment", e);
		}
	}

	/**
	 * Permission is requested only when both coarse and fine are missing; if either one is
	 * granted, updates start at once. Request code 2 sends the result to
	 * handleLocationPermissionResult.
	 */
	private void requestLocationPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					this,
					new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION
					},
					2
			);
		} else {
			locationClient.startLocationUpdates();
		}
	}

	/**
	 * Clearing the field after dismissal lets showTripCancelledDialog build a fresh dialog next
	 * time.
	 */
	private void dismissTripCancelledDialog() {
		if (tripCancelledDialog != null && tripCancelledDialog.isShowing()) {
			tripCancelledDialog.dismiss();
			tripCancelledDialog = null;
		}
	}

	/**
	 * When the parser accepts the response: provider accepted and trip completed shows feedback;
	 * accepted but not completed shows the trip fragment, only if the from-page is FMAP; not
	 * accepted shows the map when no map is present. When the parser rejects it, nothing changes.
	 */
	private void handleProviderInfo(String response) {
		if (AddressParser.parseProviderInfo(response)) {
			if (session.getIsProviderAccepted() == 1) {
				if (session.getIsTripCompleted() == 1) {
					showFeedbackFragment();
				} else if (session.getFromPage().equals("FMAP")) {
					showTripFragment();
				}
			} else {
				showMapFragmentIfAbsent();
			}
		}
	}

	/**
	 * On a parsed trip status, provider info is fetched with this activity as callback, so it
	 * returns under operation 21. Otherwise the map is shown, only when the from-page is FMAP.
	 */
	private void handleTripStatus(String response) {
		AppLog.log("preferenceHelper.getFrompage()", "" + session.getFromPage());
		if (AddressParser.parseTripStatus(response)) {
			fetchProviderInfo(MainDrawerActivity.this);
		} else if (session.getFromPage().equals("FMAP")) {
			showMapFragmentIfAbsent();
		}
	}

	private void openEmergencyContacts() {
		startActivity(new Intent(MainDrawerActivity.this, EmergencyContactsActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void openTripHistory() {
		startActivity(new Intent(MainDrawerActivity.this, TripHistoryActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    /**
     * Reads session.getLatLng() without a null check; the drawer's case "8" calls it only when a
     * LatLng exists.
     */
    private void openPromotions() {
	    Intent intent = new Intent(MainDrawerActivity.this, PromotionsActivtiy.class);
        intent.putExtra("latitude", String.valueOf(session.getLatLng().latitude));
        intent.putExtra("longitude",String.valueOf(session.getLatLng().longitude));
        intent.putExtra("subAdminCity", session.getSubAdminCity());
        intent.putExtra("city", session.getCity());
        intent.putExtra("country", session.getCountry());
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

	/**
	 * CLEAR_TOP reuses an existing store screen. The store_data JSON carries the closed and busy
	 * flags and from="store". With isCart true, the given view must contain llStoreCard and
	 * ivStoreImage for the shared-element transition, whose names come from string resources.
	 */
	public void openStoreProducts(Store selectedStore, View view, String fromPage, boolean isCart) {
		Intent intent = new Intent(this, StoreProductActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected_store", selectedStore);
		JsonObject obj = new JsonObject();
		obj.addProperty("isStoreClosed", selectedStore.isStoreClosed());
		obj.addProperty("is_store_busy", selectedStore.is_store_busy());
		obj.addProperty("from", "store");
		intent.putExtra("store_data", obj.toString());
		if (isCart) {
			androidx.core.content.ContextCompat.startActivity(this, intent,
					androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this,
							androidx.core.util.Pair.create(
									view.findViewById(R.id.llStoreCard),
									getResources().getString(R.string.transition_string_store_card)),
							androidx.core.util.Pair.create(
									view.findViewById(R.id.ivStoreImage),
									getResources().getString(R.string.transition_string_store_image))
					).toBundle());
		} else {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	public void openReferrals() {
		startActivity(new Intent(MainDrawerActivity.this, ReferralDisplayActivtiy.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Reuses the fragment already tagged MapFragment if present, otherwise makes a new one, and
	 * replaces the container under that tag.
	 */
	public void showMapFragment() {
		if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
			mapFragment = new TripScreen();
		} else {
			mapFragment = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
		}
		replaceFragment(mapFragment, true, false, "MapFragment");
	}

    public void openShakeScreen() {
	    startActivity(new Intent(MainDrawerActivity.this, ShakeActivity.class));
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

	/**
	 * Adds the trip fragment only once, since the tag lookup skips it when present.
	 * prepareForFragment runs first so the toolbar and container layout are ready.
	 */
	public void showTripFragment() {
		if (getSupportFragmentManager().findFragmentByTag("tripFragment") == null) {
			prepareForFragment();
			addFragment(new TripFragment(), false, true, "tripFragment");
		}
	}

	@SuppressWarnings({"UnnecessaryReturnStatement", "DynamicRegexReplaceableByCompiledPattern"})
	@Override
	public void cancelTrip(ResponseListener cancelCallback, String reason) {
		JSONObject obj = new JSONObject();
		try {
			obj.accumulate("trip_id", session.getTripId());
			obj.accumulate("user_id", session.getUserId());
			obj.accumulate("token", session.getSessionToken());
			obj.accumulate("cancel_reason",reason);
			TripScreen tripMapFragment = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
			new ApiRequest(MainDrawerActivity.this, "https://rides.example/canceltrip", obj, 15, cancelCallback, "POST");
			AppUtils.showProgressDialog(MainDrawerActivity.this, getResources().getString(R.string.msg_waiting_for_cancel_trip), false, null);
		} catch (JSONException e) {
			AppLog.handleException("MapFragment", e);
		}

	}

	/**
	 * True shows a left arrow whose click calls the map fragment's handleBackNavigation(false).
	 * False removes that listener and restores the drawer icon. drawerToggle must already exist,
	 * which setupDrawerToggle guarantees.
	 */
	public void setToolbarBackMode(boolean status) {
		if (status) {
			drawerToggle.setDrawerIndicatorEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.left_arrow);

			drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TripScreen mapFragment = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
					mapFragment.handleBackNavigation(false);
				}
			});
		} else {
			drawerToggle.setToolbarNavigationClickListener(null);
			drawerToggle.setDrawerIndicatorEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar);
		}
	}

	/**
	 * Each one-second tick asks the map fragment to update the user location and stops the
	 * schedule once the fragment reports userLocationReceived. All exceptions are swallowed, so
	 * ticks with no map fragment attached do nothing.
	 */
	public void setupUserLocationHandler() {
		userLocationHandler = new Handler() {
			public void handleMessage(Message msg) {
				AppLog.log("initiateUserlocationhandler", String.valueOf(msg));
				try {
					TripScreen mapFragment = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
					mapFragment.updateUserLocation(true);
					if (((TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment")).userLocationReceived) {
						stopUserLocationSchedule();
					}
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Returns early if a dialog is already showing. Both labels use text_ok, and btnYes is hidden,
	 * so the negative button is the only way to close it through its buttons.
	 */
	public void showTripCancelledDialog() {
		if (tripCancelledDialog != null && tripCancelledDialog.isShowing()) {
			return;
		}

		tripCancelledDialog = new ConfirmDialog(MainDrawerActivity.this,
				getResources().getString(R.string.text_trip_cancelled), getResources()
				.getString(R.string.message_trip_cancel), getResources().getString(R.string.text_ok),
				getResources().getString(R.string.text_ok), false) {
			@Override
			public void onNegativeClick() {
				dismissTripCancelledDialog();
			}

			@Override
			public void onPositiveClick() {
			}
		};
		tripCancelledDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
		tripCancelledDialog.show();
	}

	public void openScanScreen() {
		startActivity(new Intent(MainDrawerActivity.this,ScanActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * True puts a new TripScreen in the container, false a new TripFragment. No tag is given, so
	 * the tag lookups used elsewhere do not find fragments added this way.
	 */
	public void switchContentFragment(boolean status) {
		try {

			BaseFragment baseFragment;

			if (status) {
				mapFragment = new TripScreen();
				baseFragment = mapFragment;
			} else {
				tripFragment = new TripFragment();
				baseFragment = tripFragment;
			}

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.contain_frame, baseFragment)
					.commit();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The opposite of prepareForFragment's layout step: anchor 0 gives BELOW no view, so the
	 * container fills the parent from the top instead of sitting under the toolbar.
	 */
	public void resetToolbarLayout() {
		setupDrawerToggle();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT
		);
		lp.addRule(RelativeLayout.BELOW, 0);
		containerFrame.setLayoutParams(lp);
	}

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	@Override
	public void openBooking() {
		startActivity(new Intent(MainDrawerActivity.this, BookingActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Fills the driver panel only while no trip is active and trip info is enabled. The photo
	 * loads at 200 by 200 with the ellipse drawable as placeholder and error image. A
	 * RuntimeException from Glide is ignored, which leaves the text fields filled.
	 */
	public void updateTripInfoView() {
		if (!tripActive && session.isTripInfoEnabled()) {
			tripInfoLayout.setVisibility(View.VISIBLE);
			driverNameText.setText(session.getProviderName());
			plateNumberText.setText(session.getPlateNumber());
			carInfoText.setText(session.getCarModel() + " " + session.getCarColor());
			try {
				Glide.with(MainDrawerActivity.this)
						.load(session.getProviderPicture())
						.override(200, 200)
						.placeholder(R.drawable.ellipse)
						.error(R.drawable.ellipse)
						.dontAnimate()
						.into(driverPhoto);
			} catch (RuntimeException e) {

			}
		}
	}

	/**
	 * The first tick runs at once and the next ones 5 seconds after each ends. The flag is set
	 * afterwards, so repeated calls never create a second executor.
	 */
	public void startTripStatusSchedule() {
		if (!tripStatusScheduled) {
			tripStatusExecutor = Executors.newSingleThreadScheduledExecutor();
			tripStatusExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					Message msg = tripStatusHandler.obtainMessage();
					tripStatusHandler.sendMessage(msg);
				}
			}, 0, 5, TimeUnit.SECONDS);
			AppLog.log("MainDrawerActivity", "Schedule Start");
			tripStatusScheduled = true;
		}
	}

	/**
	 * Same pattern at a 1-second delay. It is started by onLocationChanged(true) and stopped by
	 * the handler once the map fragment has the user location.
	 */
	public void startUserLocationSchedule() {
		if (!userLocationScheduled) {
			userLocationExecutor = Executors.newSingleThreadScheduledExecutor();
			userLocationExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					Message msg = userLocationHandler.obtainMessage();
					userLocationHandler.sendMessage(msg);
				}
			}, 0, 1, TimeUnit.SECONDS);
			AppLog.log("MainDrawerActivity", "startuserlocationScheduled");
			userLocationScheduled = true;
		}
	}

	/**
	 * Waits up to 60 seconds after shutdown, then forces shutdownNow and waits up to 60 more, so
	 * the worst case is 120 seconds. An interrupt forces shutdown and restores the thread's
	 * interrupt flag. Clearing the flag lets startTripStatusSchedule create a new executor.
	 */
	public void stopTripStatusSchedule() {
		if (tripStatusScheduled) {
			AppLog.log("MainDrawerActivity", "Schedule Stop");
			tripStatusExecutor.shutdown();
			try {
				if (!tripStatusExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
					tripStatusExecutor.shutdownNow();
					if (!tripStatusExecutor.awaitTermination(60, TimeUnit.SECONDS))
						AppLog.log("MainDrawerActivity", "Pool did not terminate");
				}
			} catch (InterruptedException ie) {
				AppLog.handleException("MainDrawerActivity", ie);
				tripStatusExecutor.shutdownNow();
				Thread.currentThread().interrupt();
			}
			tripStatusScheduled = false;
		}
	}

	/**
	 * Same two-stage shutdown as the trip status schedule; it is also called from the user
	 * location handler once a location has been received.
	 */
	public void stopUserLocationSchedule() {
		if (userLocationScheduled) {
			AppLog.log("MainDrawerActivity", "stopUserlocationScheduled");
			userLocationExecutor.shutdown();
			try {
				if (!userLocationExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
					userLocationExecutor.shutdownNow();
					if (!userLocationExecutor.awaitTermination(60, TimeUnit.SECONDS))
						AppLog.log("MainDrawerActivity", "Pool did not terminate");
				}
			} catch (InterruptedException ie) {
				AppLog.handleException("MainDrawerActivity", ie);
				userLocationExecutor.shutdownNow();
				Thread.currentThread().interrupt();
			}
			userLocationScheduled = false;
		}
	}

	@Override
	public void onLocationChanged(boolean serviceStarted) {
		if (serviceStarted) {
			startUserLocationSchedule();
			hideLocationDialog();
		} else {
			stopUserLocationSchedule();
			showLocationDialog();
		}
	}

	@Override
	public void onResponse(String response, int operationId) {
		// TextUtils.isEmpty covers both null and "", so these responses never reach the parsers.
		if (TextUtils.isEmpty(response)) {
			return;
		}
		switch (operationId) {
			// Ids 21 and 17 match those passed by fetchProviderInfo and fetchTripStatus. 70 and 8
			// are handled as a complaint result and a logout result, as their log tags show.
			case 70:
				AppLog.log("add_complaince", response);
				handleComplaintResponse(response);
				break;

			case 21:
				AppLog.log("GET_PROVIDER_INFO", response);
				handleProviderInfo(response);
				break;

			case 17:
				AppLog.log("USER_GET_TRIP_STATUS", response);
				handleTripStatus(response);
				break;

			case 8:
				AppLog.log("LOG_OUT", response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("success")) {
						AppUtils.removeProgressDialog();
						AppUtils.showToast(jsonObject.getString("message"), MainDrawerActivity.this);
						// The token and mart user id are cleared and the from-page reset before
						// completeLogout and LogoutHelper run; onLogoutComplete then marks the
						// session logged out whatever its flag says.
						session.setSessionToken(null);
						session.setMartUserId(null);
						session.setFromPage("FMAP");
						completeLogout();
						LogoutHelper.logout(MainDrawerActivity.this,
								this::onLogoutComplete
						);
					} else {
						AppUtils.removeProgressDialog();
						// On failure only the server's error_code is shown; the session is left
						// unchanged.
						AppUtils.showErrorToast(jsonObject.getString("error_code"), MainDrawerActivity.this);
					}
				} catch (JSONException e) {
					AppLog.handleException("MainDrawerActivity", e);
				}
				break;
		}

	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		if (connected) {
			hideInternetDialog();
		} else {
			showInternetDialog();
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while a touch is dispatched is swallowed, and the event is reported
		// as not handled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void reload() {
		reloadScreen();
	}

	/**
	 * Collects the permissions not yet granted and asks for them with request code 1;
	 * onRequestPermissionsResult starts the call only if all are granted. With nothing missing,
	 * the call to the current provider starts at once. Below API 23 no request is made.
	 */
	public void requestCallPermissions() {
		ArrayList<String> permissions = new ArrayList<>(Arrays.asList(requiredPermissions));
		if (Build.VERSION.SDK_INT >= 33) {
			permissions.add("android.permission.POST_NOTIFICATIONS");
		}
		ArrayList<String> missingPermissions = new ArrayList<>();
		for (String perm : permissions) {
			if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(perm);
			}
		}

		if (missingPermissions.size() > 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(missingPermissions.toArray(new String[0]), 1);
			}
		} else {
			CallService.startCall(MainDrawerActivity.this, session.getProviderId(), session.getProviderName(), false);
		}
	}

	@Override
	public void onResumeRequested() {
		reloadScreen();
	}

	/**
	 * Only acts on API 33 and above, where it records in the session that notification permission
	 * was asked, even if it was already granted, before requesting it with code 5600.
	 */
	public void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT >= 33) {
			session.setNotificationPermissionRequested(true);
			ArrayList<String> permissions = new ArrayList<>();
			permissions.add("android.permission.POST_NOTIFICATIONS");
			ArrayList<String> missingPermissions = new ArrayList<>();
			for (String perm : permissions) {
				if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					missingPermissions.add(perm);
				}
			}
			if (missingPermissions.size() > 0) {
				requestPermissions(missingPermissions.toArray(new String[0]), 5600);
			}
		}
	}

	public void dismissCancelReasonDialog() {
		if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
			cancelReasonDialog.dismiss();
			cancelReasonDialog = null;
		}
	}

	/**
	 * Stores the callback that onClick's reason buttons pass to cancelTrip and builds a new dialog
	 * on every call. It binds the reason views into fields that onClick reads and routes ten
	 * button ids to this activity's onClick. The width is set to MATCH_PARENT before show.
	 */
	public void showCancelReasonDialog(ResponseListener cancelCallback) {
		this.cancelCallback = cancelCallback;
		cancelReasonDialog = new Dialog(MainDrawerActivity.this);
		cancelReasonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cancelReasonDialog.setContentView(R.layout.dialog_cancel_reason);
		reasonsLayout = (LinearLayout) cancelReasonDialog.findViewById(R.id.llCancelReasons);
		otherReasonLayout = (LinearLayout) cancelReasonDialog.findViewById(R.id.llOtherReason);
		otherReasonInput = (MyFontEdittextView) cancelReasonDialog.findViewById(R.id.etOtherReason);
		otherReasonIcon = (ImageView) cancelReasonDialog.findViewById(R.id.ivBackIcon);
		reasonOneText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonOne);
		reasonTwoText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonTwo);
		reasonThreeText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonThree);
		reasonFourText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonFour);
		reasonSixText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonSix);
		reasonSevenText = (MyFontTextView) cancelReasonDialog.findViewById(R.id.btnReasonSeven);
		for (int id : new int[] {R.id.btnReasonOne, R.id.btnReasonTwo, R.id.btnReasonThree, R.id.btnReasonFour,
				R.id.btnReasonSix, R.id.btnReasonSeven, R.id.btnOtherReason, R.id.ivBackIcon, R.id.btnDone, R.id.btnDontcancel}) {
			cancelReasonDialog.findViewById(id).setOnClickListener(this);
		}
		cancelReasonDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		cancelReasonDialog.show();
	}

	@Override
	public void onBackNavigation() {
	}

	public void noOpAction() {
	}

	/**
	 * Posts provider_id, user_id and token with operation id 21; the response goes to the given
	 * callback.
	 */
	public void fetchProviderInfo(ResponseListener providerInfoCallback) {
		JSONObject obj = new JSONObject();
		try {
			obj.accumulate("provider_id", session.getProviderId());
			obj.accumulate("user_id", session.getUserId());
			obj.accumulate("token", session.getSessionToken());
			new ApiRequest(MainDrawerActivity.this, "https://rides.example/get_provider_info", obj, 21, providerInfoCallback, "POST");
		} catch (JSONException e) {
			AppLog.handleException("tripFragment", e);
		}
	}

	/**
	 * Posts user_id and token with operation id 17. Polled ticks pass a fragment as callback;
	 * onConnected passes this activity.
	 */
	public void fetchTripStatus(ResponseListener tripCallback) {
		JSONObject obj = new JSONObject();
		try {
			obj.accumulate("user_id", session.getUserId());
			obj.accumulate("token", session.getSessionToken());
			new ApiRequest(MainDrawerActivity.this, "https://rides.example/usergettripstatus", obj, 17, tripCallback, "POST");
		} catch (JSONException e) {
			AppLog.handleException("MainDrawerActivity", e);
		}
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		// Request code 2 is the one handleLocationPermissionResult gives openAppSettings, so
		// coming back from the settings screen checks the location permission again.
		if (i == 2)
			requestLocationPermissions();
	}

	/**
	 * An open drawer is closed first. With a trip id, an active trip with trip info returns to a
	 * new map fragment; otherwise the app closes and the last page is cleared. Without a trip id,
	 * the checks run in order: a visible home layout exits; a visible destination layout returns
	 * to home mode; a visible options layout is hidden; anything else exits. Any exception is
	 * logged.
	 */
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else
			try {
				session.setCurrentPage("MAIN");
				session.setFromPage("OTHER");
				if (session.getTripId() != null) {
					if (tripActive && session.isTripInfoEnabled()) {
						showMapFragmentAnimated();
					} else {
						finishAffinity();
						session.setLastPage("");
					}
				} else {
					TripScreen mapFragment =(TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
					if (TripScreen.homeLayout.getVisibility() == View.VISIBLE && session.isTripInfoEnabled()) {
						finishAffinity();
					}
					else {
						TripScreen mapFragment2 = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
						// Going back from destination mode shows home again, hides the route panel
						// and points bar, and switches the map fragment from destination mode to
						// home mode.
						if (TripScreen.destinationLayout.getVisibility() == View.VISIBLE && session.isTripInfoEnabled()) {
							TripScreen fragmentMaps = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
							TripScreen.homeLayout.setVisibility(View.VISIBLE);
							TripScreen fragmentMaps2 = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
							TripScreen.destinationLayout.setVisibility(View.GONE);
							((TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment")).routePanel.setVisibility(View.GONE);
							navPointsLayout.setVisibility(View.GONE);
							((TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment")).setDestinationMode(false);
							((TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment")).setHomeMode(true);
						} else {
							if (TripScreen.optionsLayout.getVisibility() == View.VISIBLE) {
								TripScreen hg = (TripScreen) getSupportFragmentManager().findFragmentByTag("MapFragment");
								hg.showOptionsLayout(false);
							} else {
								finishAffinity();
								session.setLastPage("");
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.d("onBackPressed",e.getMessage());
			}
	}

	@Override
	public void onClick(View view) {

		// Each reason button sends its own label text as the cancel reason through the stored
		// cancelCallback. Done sends the typed text, which may be empty.
		switch (view.getId()) {
			case R.id.btnOtherReason:
				reasonsLayout.setVisibility(View.GONE);
				otherReasonLayout.setVisibility(View.VISIBLE);
				otherReasonInput.requestFocus();
				otherReasonIcon.setVisibility(View.VISIBLE);
				showSoftKeyboard(otherReasonInput);
				break;

			case R.id.ivBackIcon:
				reasonsLayout.setVisibility(View.VISIBLE);
				otherReasonLayout.setVisibility(View.GONE);
				otherReasonIcon.setVisibility(View.GONE);
				toggleSoftKeyboard();
				break;

			case R.id.btnReasonOne:
				cancelTrip(cancelCallback, reasonOneText.getText().toString());
				cancelReasonDialog.dismiss();
				break;

			case R.id.btnReasonTwo:
				cancelTrip(cancelCallback, reasonTwoText.getText().toString());
				cancelReasonDialog.dismiss();
				break;

			case R.id.btnReasonThree:
				cancelTrip(cancelCallback, reasonThreeText.getText().toString());
				cancelReasonDialog.dismiss();
				break;

			case R.id.btnReasonFour:
				cancelReasonDialog.dismiss();
				cancelTrip(cancelCallback, reasonFourText.getText().toString());
				break;

			case R.id.btnReasonSix:
				cancelReasonDialog.dismiss();
				cancelTrip(cancelCallback, reasonSixText.getText().toString());
				break;

			case R.id.btnReasonSeven:
				cancelReasonDialog.dismiss();
				cancelTrip(cancelCallback, reasonSevenText.getText().toString());
				break;

			case R.id.ivIconSheet:
				// Any state other than collapsed, including expanded or dragging, collapses the
				// sheet. sheetBehavior and this listener are set only when the bottom sheet is
				// enabled.
				if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
					sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				} else {
					sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
				break;

			case R.id.btnDone:
				cancelReasonDialog.dismiss();
				cancelTrip(cancelCallback, otherReasonInput.getText().toString());
				break;

			case R.id.btnDontcancel:
				cancelReasonDialog.dismiss();
				break;

			case R.id.llPoint:
			case R.id.menu_img:
			case R.id.tvUserPoints:
				openPointsScreen();
				break;

			case R.id.ivOffer:
				openShakeScreen();
				break;

			case R.id.ivScan:
				openScanScreen();
				break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		locationClient.startLocationUpdates();
		currentLocation = locationClient.getLastLocation();
		sessionHelper = new PlacesAutocompleteAdapter(MainDrawerActivity.this);
		if (session.getCheckTripStatus() == 1)
			fetchTripStatus(MainDrawerActivity.this);
		else
			showMapFragmentIfAbsent();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		AppLog.log("MainDrawerActivity", connectionResult.getErrorMessage());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		AppLog.log("MainDrawerActivity", "Google Client Suspended");
	}

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.activity_main_drawer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		drawerItems = new ArrayList<>();

		initToolbar();
		setupDrawerList();
		setupDrawerToggle();
		setupTripStatusHandler();
		setupUserLocationHandler();

		locationClient = new LocationHelper(MainDrawerActivity.this);
		locationClient.setLocationCallback(MainDrawerActivity.this);
		containerFrame = (FrameLayout) findViewById(R.id.contain_frame);
		locationFilter = new KalmanLocationFilter(25.0f);

		adminApprovedReceiver = new AdminApprovedReceiver();
		connectivityReceiver = new ConnectivityReceiver();
		navPointsLayout=(LinearLayout)findViewById(R.id.llNavPoints);
		pointsLayout=(LinearLayout)findViewById(R.id.llPoint);
		offerScanLayout=(LinearLayout)findViewById(R.id.llOfferandScan);
		menuImage=(ImageView)findViewById(R.id.menu_img);
		scanImage=(ImageView)findViewById(R.id.ivScan);
		offerImage=(ImageView)findViewById(R.id.ivOffer);
		userPointsText=(MyFontTextView)findViewById(R.id.tvUserPoints);
		discountLayout=(LinearLayout)findViewById(R.id.llDiscount);
		discountText=(MyFontTextView)findViewById(R.id.tvDiscount);
		pointsLayout.setOnClickListener(this);
		offerScanLayout.setOnClickListener(this);
		userPointsText.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		offerImage.setOnClickListener(this);
		scanImage.setOnClickListener(this);

		tripInfoLayout = (LinearLayout) findViewById(R.id.llTtripInfo);
		goTripInfoLayout = (LinearLayout) findViewById(R.id.llGoTripInfo);
		nextButton = (CircleImageView) findViewById(R.id.btnNext);
		plateNumberText = (MyFontTextViewSemiBold)findViewById(R.id.tvPlateNo);
		carInfoText = (MyFontTextView) findViewById(R.id.tvCarInfo);
		driverNameText = (MyFontTextViewMedium)findViewById(R.id.tvDriverName);
		driverPhoto = (CircleImageView) findViewById(R.id.ivDriverPhoto);
		if (session.isBottomSheetEnabled()) {
			bottomSheetLayout = (LinearLayout) findViewById(R.id.bottom_sheet);
			sheetTitleLayout = (LinearLayout) findViewById(R.id.llTitle);
			sheetTitle = (MyFontTextView)findViewById(R.id.tvTitle);
			sheetImage = (ImageView) findViewById(R.id.ivImage);
			if (AppUtils.isAlternateBrand()) {
				sheetImage.setImageResource(R.mipmap.ic_launcher_feres);
			}
			sheetDescription = (MyFontTextView)findViewById(R.id.tvDescription);
			sheetDescription.setMovementMethod(new ScrollingMovementMethod());
			sheetIcon = (ImageView) findViewById(R.id.ivIconSheet);

			sheetTitleLayout.setBackgroundColor(Color.parseColor(getResources()
					.getString(R.color.color_app_button)));
			sheetIcon.setOnClickListener(this);
			sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

		}

		if (!AppUtils.isLocationEnabled(MainDrawerActivity.this)) {
			showLocationDialog();
		}

		setupBottomNavigation();
		registerUserDetails();
	}

	@Override
	public void onLocationChanged(Location location) {
		updateCurrentLocation(location);
		if (locationListener != null)
			locationListener.onLocationUpdated(location);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as for an interrupted request, is ignored.
		if (grantResults.length > 0) {
			// 1: call permissions, 2: location permissions
			switch (requestCode) {
				case 1:
					// Every result must be granted. On API 33, for example, RECORD_AUDIO granted
					// but POST_NOTIFICATIONS denied starts no call.
					boolean allPermissionsGranted = true;
					for (int grantResult : grantResults) {
						allPermissionsGranted = allPermissionsGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
					}
					if (allPermissionsGranted) {
						CallService.startCall(MainDrawerActivity.this, session.getProviderId(), session.getProviderName(), false);
					}
					break;
				case 2:
					handleLocationPermissionResult(grantResults);
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNetworkListener(MainDrawerActivity.this);
		setNetworkListener(MainDrawerActivity.this);
		registerApprovalListener(MainDrawerActivity.this);
		AppLog.log(TAG, " onResume");
	}

	@Override
	public void onApproved() {
		handleApproved();
	}

	@Override
	public void onDeclined() {
		handleDeclined();
	}

	/**
	 * The drawer list is refreshed on each start. Receivers are registered here and unregistered
	 * in onStop, and the location permission check runs on every start, which also restarts
	 * updates when permission is held.
	 */
	protected void onStart() {
		super.onStart();
		drawerAdapter.notifyDataSetChanged();
		registerReceiver(adminApprovedReceiver, new IntentFilter("renlaro.client.CLIENT_DECLINE"));
		registerReceiver(adminApprovedReceiver, new IntentFilter("renlaro.client.CLIENT_APPROVED"));
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(connectivityReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		requestLocationPermissions();
	}

	/**
	 * Stopping both schedules here means no polling ticks run while the activity is stopped; they
	 * start again only when something calls the start methods.
	 */
	protected void onStop() {
		super.onStop();
		stopTripStatusSchedule();
		stopUserLocationSchedule();
		unregisterReceiver(adminApprovedReceiver);
		unregisterReceiver(connectivityReceiver);
		locationClient.stopLocationUpdates();
	}

	/**
	 * Sends the rider's profile asynchronously and stores the returned user id as the mart user id
	 * on success; failures are ignored. last_name joins the second part with a space when that
	 * part is non-null, for example "A" and "B" give "A B". An empty or null address is sent as
	 * "".
	 */
	public void registerUserDetails() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("phone", SessionManager.getInstance(this).getPhone());
		jsonObject.addProperty("server_token", SessionManager.getInstance(this).getSessionToken());
		jsonObject.addProperty("first_name", SessionManager.getInstance(this).getFirstName());
		jsonObject.addProperty("last_name", SessionManager.getInstance(this).getLastNameSecondPart() != null ?SessionManager.getInstance(this).getLastName() + " " + SessionManager.getInstance(this).getLastNameSecondPart() : SessionManager.getInstance(this).getLastName());
		jsonObject.addProperty("city", SessionManager.getInstance(this).getCity());
		jsonObject.addProperty("country_code", SessionManager.getInstance(this).getCountryPhoneCode());
		jsonObject.addProperty("app_version", getAppVersion());
		jsonObject.addProperty("device_type", "android");
		jsonObject.addProperty("device_token", session.getDeviceToken());
		jsonObject.addProperty("address", TextUtils.isEmpty(SessionManager.getInstance(this).getAddress()) ? "" : SessionManager.getInstance(this).getAddress());
		Call<UserObject> call = ApiClient2.getClient().create(ApiInterface.class).get_user_detail(ApiClient2.makeGSONRequestBody(jsonObject));
		call.enqueue(new Callback<UserObject>() {
			@Override
			public void onResponse(Call<UserObject> call, Response<UserObject> response) {
				if (response.body() != null && response.body().isSuccess()) {
					session.setMartUserId(response.body().getUser().getId());
				}
			}

			@Override
			public void onFailure(Call<UserObject> call, Throwable t) {
			}
		});
	}

	public void openEbirr(){
		try {
			Intent intent = new Intent(MainDrawerActivity.this, EbirrActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} catch (Exception e) {
			AppLog.handleException("MainDrawerActivity", e);
		}

	}

	@Override
	public void toggleSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * Adds the feedback fragment only once, after prepareForFragment has set up the toolbar and
	 * container.
	 */
	public void showFeedbackFragment() {
		if (getSupportFragmentManager().findFragmentByTag("FeedbackFragment") == null) {
			prepareForFragment();
			addFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
		}
	}

	/**
	 * Always replaces the container with a new tagged map fragment. commitAllowingStateLoss lets
	 * the commit run even after the state has been saved, at the cost of that change being lost on
	 * restore.
	 */
	public void showMapFragmentAnimated() {
		try {
			TripScreen mapFragment = new TripScreen();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
			transaction.replace(R.id.contain_frame, mapFragment, "MapFragment");
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			AppLog.handleException("MainDrawerActivity", e);
		}

	}

	/**
	 * Does nothing when a fragment tagged MapFragment already exists, so repeated calls from the
	 * trip status path keep the current map.
	 */
	public void showMapFragmentIfAbsent() {
		if (getSupportFragmentManager().findFragmentByTag("MapFragment") == null) {
			TripScreen mapFragment = new TripScreen();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left, R.anim.fade_in_out, R.anim.slide_out_right);
			transaction.replace(R.id.contain_frame, mapFragment, "MapFragment");
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
				AppLog.handleException("MainDrawerActivity", e);
			}
		}
	}

	public void openNotifications() {
		startActivity(new Intent(MainDrawerActivity.this, NotificationsListActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void openPaymentMethods() {
		startActivity(new Intent(MainDrawerActivity.this, PaymentMethodsActivtiy.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void openProfile() {
		startActivity(new Intent(MainDrawerActivity.this, ProfileActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Receives each raw fix after currentLocation is updated; register it with
	 * setLocationListener.
	 */
	public interface LocationListener {
		void onLocationUpdated(Location location);
	}

}
