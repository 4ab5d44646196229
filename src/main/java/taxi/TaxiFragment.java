/*
 * Loads the rider's past trips when its view is built and fills the list once the reply arrives.
 * onCreateView sets up the list and calls loadTrips, which posts the user id and session token
 * with this fragment as listener. onResponse then parses the reply into the reused trips list and
 * swaps in a new adapter, showing the empty view when nothing was parsed.
 */
package taxi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.AddressParser;
import com.renlaro.rider.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import adapter.TripHistoryAdapter;
import network.ApiRequest;
import recycler.ResponseListener;
import session.SessionManager;
import session.Trip;
import util.AppLog;

/**
 * The taxi tab of the history screen: the rider's past rides (userhistory); a tap on a ride opens
 * its details.
 */
public class TaxiFragment extends Fragment implements ResponseListener {
    /**
     * Reused across replies; it is cleared at the start of each onResponse, so rows are never
     * added twice.
     */
    private final ArrayList<Trip> trips = new ArrayList<>();
    private RecyclerView list;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        list = view.findViewById(R.id.rvHistoryList);
        emptyView = view.findViewById(R.id.tvHistoryEmpty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs on every view creation, so a recreated view asks the server again.
        loadTrips();
        return view;
    }

    private void loadTrips() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", SessionManager.getUserId());
            json.accumulate("token", SessionManager.getSessionToken());
            // The fragment passes itself as the listener along with request code 18, the only code
            // onResponse accepts.
            new ApiRequest(requireContext(), "https://api.example/userhistory", json, 18, this, "POST");
        } catch (JSONException e) {
            // When building the body fails, no request goes out and the list keeps no adapter.
            AppLog.handleException("TaxiFragment", e);
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Skips replies to other requests and replies that arrive before the view exists or after
        // the fragment has lost its activity, which the adapter needs.
        if (requestCode != 18 || list == null || getActivity() == null) {
            return;
        }
        trips.clear();
        // An empty reply leaves the list empty, so the empty view is shown.
        if (!TextUtils.isEmpty(response)) {
            AddressParser.parseTrips(response, trips);
        }
        list.setAdapter(new TripHistoryAdapter(getActivity(), trips, null));
        emptyView.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
