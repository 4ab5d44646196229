/*
 * Filters the given trips once, in the constructor, into a private list and binds them into
 * item_trip rows through TripsAdapter's view holder. A tap on a row starts
 * TripHistoryDetailActivity with the trip's id, creation time, currency and unit. Because the
 * filtered list is a copy, later changes to allTrips or to the set of statuses take effect only in
 * a new adapter.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.TripHistoryDetailActivity;

import java.util.ArrayList;
import java.util.TreeSet;

import session.Trip;

/**
 * The rider's past trips: date, fare, service type and addresses. Only trips whose status is in
 * selectedStatuses are listed; an empty set lists them all. A tap on a row opens the trip's detail
 * screen.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<TripsAdapter.TripViewHolder> {
    private final Activity activity;
    /**
     * Keeps the matching trips in the same order as allTrips.
     */
    private final ArrayList<Trip> trips = new ArrayList<>();

    public TripHistoryAdapter(Activity activity, ArrayList<Trip> allTrips, TreeSet<Integer> selectedStatuses) {
        this.activity = activity;
        for (Trip trip : allTrips) {
            // A null set counts as empty. For example, the set {3} with trips of status 3, 5 and 3
            // keeps the first and the third trip.
            if (selectedStatuses == null || selectedStatuses.isEmpty() || selectedStatuses.contains(trip.getTripStatus())) {
                trips.add(trip);
            }
        }
    }

    @NonNull
    @Override
    public TripsAdapter.TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_trip, parent, false);
        final TripsAdapter.TripViewHolder holder = new TripsAdapter.TripViewHolder(view);
        // The listener is set once per holder and reads the position only when the row is tapped,
        // so it stays correct after rows move.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openTripDetail(trips.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TripsAdapter.TripViewHolder holder, int position) {
        Trip trip = trips.get(position);
        holder.date.setText(trip.getTripDate());
        // A null currency becomes "", and the total is appended in its string form. For example,
        // "$" with a total of "12.50" shows "$12.50", while no currency shows "12.50".
        holder.total.setText((trip.getCurrency() != null ? trip.getCurrency() : "") + trip.getTotal());
        holder.service.setText(trip.getServiceType());
        holder.source.setText(trip.getSourceAddress());
        holder.destination.setText(trip.getDestinationAddress());
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    private void openTripDetail(Trip trip) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", trip.getTripId());
        intent.putExtra("user_create_time", trip.getCreatedTime());
        intent.putExtra("currency", trip.getCurrency());
        intent.putExtra("unit", trip.getUnit());
        activity.startActivity(intent);
        // Called right after startActivity, so the slide animations apply to this screen change.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
