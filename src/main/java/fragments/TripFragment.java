/*
 * Shows the assigned driver and car of the running trip, read from SessionManager, and hands call,
 * chat and cancel to the hosting MainDrawerActivity. onResume marks the trip screen as shown and
 * active and starts the activity's trip status schedule; onDestroyView clears both flags and stops
 * that schedule. Replies arrive in onResponse by request code. A status poll (17) either goes on
 * to fetch provider info or returns to the map, and a successful cancel reply (15) clears the
 * ongoing-trip flag and returns to the map.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renlaro.rider.AddressParser;
import com.renlaro.rider.ChatActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.R;

import org.json.JSONObject;

import recycler.ResponseListener;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

/**
 * The ongoing trip in MainDrawerActivity (tag "tripFragment"): the driver and the car, with call,
 * chat and cancel. While it is shown the drawer polls the trip status every 5 seconds and sends
 * the replies here: a trip that is no longer running brings the map back, a running one goes on to
 * the provider check (accepted, completed) that the drawer handles.
 */
public class TripFragment extends BaseFragment implements ResponseListener {
    /**
     * Set in onCreateView and used by the click handlers, the lifecycle methods and onResponse; it
     * is the link to the drawer's shared flags and schedule.
     */
    private MainDrawerActivity activity;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        // requireActivity throws if the fragment is not attached, so activity is non-null for the
        // listeners and for onResume, which runs after this.
        activity = (MainDrawerActivity) requireActivity();
        TextView driverName = view.findViewById(R.id.tvTripDriverName);
        TextView plateNo = view.findViewById(R.id.tvTripPlateNo);
        TextView carInfo = view.findViewById(R.id.tvTripCarInfo);
        ImageView driverPhoto = view.findViewById(R.id.ivTripDriverPhoto);
        driverName.setText(SessionManager.getProviderName());
        plateNo.setText(SessionManager.getPlateNumber());
        // Model and colour are joined with a space, for example "Corolla White".
        carInfo.setText(SessionManager.getCarModel() + " " + SessionManager.getCarColor());
        // The ellipse drawable is shown while the photo loads and also when loading fails.
        Glide.with(activity).load(SessionManager.getProviderPicture()).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(driverPhoto);
        view.findViewById(R.id.btnTripCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestCallPermissions();
            }
        });
        view.findViewById(R.id.btnTripChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ChatActivity.class));
            }
        });
        view.findViewById(R.id.btnTripCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment, which is a ResponseListener, to the activity's
                // cancel-reason flow.
                activity.showCancelReasonDialog(TripFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These flags live on the activity and are shared with it; onDestroyView sets them back to
        // false.
        activity.tripScreenShown = true;
        activity.tripActive = true;
        activity.startTripStatusSchedule();
    }

    @Override
    public void onDestroyView() {
        activity.tripScreenShown = false;
        activity.tripActive = false;
        // Stopping here pairs with the start in onResume, before the view is torn down by
        // super.onDestroyView.
        activity.stopTripStatusSchedule();
        super.onDestroyView();
    }

    /** Trip status (17) from the poll, and the cancel reply (15). */
    @Override
    public void onResponse(String response, int requestCode) {
        // A null or empty reply, or one that arrives after the fragment left its activity, is
        // ignored, so no activity methods run for a detached screen.
        if (TextUtils.isEmpty(response) || !isAdded()) {
            return;
        }
        if (requestCode == 17) {
            // A true result leads to fetchProviderInfo; a false result brings the map back.
            if (AddressParser.parseTripStatus(response)) {
                activity.fetchProviderInfo(activity);
            } else {
                activity.showMapFragmentAnimated();
            }
        } else if (requestCode == 15) {
            // The progress dialog is removed before parsing, so it closes even when the reply is
            // not valid JSON or success is false.
            AppUtils.removeProgressDialog();
            try {
                // Only "success": true clears the ongoing-trip flag and shows the map; false
                // leaves the trip screen up. A missing key or bad JSON throws into the catch and
                // is logged.
                if (new JSONObject(response).getBoolean("success")) {
                    SessionManager.setOngoingTripFlag(0);
                    activity.showMapFragmentAnimated();
                }
            } catch (Exception e) {
                AppLog.handleException("TripFragment", e);
            }
        }
    }
}
