/*
 * Binds scheduled trips into item_trip rows showing the creation date and time, the service type
 * and the two addresses, and leaves the total field blank. The list is shared with the caller, and
 * TripViewHolder is reused by TripHistoryAdapter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.Trip;

/**
 * The rider's scheduled trips: when each was booked for, its service type and its two addresses.
 * The screen handles taps on the rows.
 */
public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.TripViewHolder> {
    private final ArrayList<Trip> trips;

    public TripsAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        Trip trip = trips.get(position);
        // Joins the date and the time with a comma and a space, so date "D" and time "T" show as
        // "D, T".
        holder.date.setText(String.format("%s, %s", trip.getCreatedDate(), trip.getCreatedTime()));
        // Set to empty so that the total field stays blank for scheduled trips, whatever the
        // layout holds.
        holder.total.setText("");
        holder.service.setText(trip.getServiceType());
        holder.source.setText(trip.getSourceAddress());
        holder.destination.setText(trip.getDestinationAddress());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        return trips == null ? 0 : trips.size();
    }

    /** A row of R.layout.item_trip; TripHistoryAdapter shows its trips in the same rows. */
    static class TripViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per inflation. Both adapters bind the same five fields.
         */
        final TextView date, total, service, source, destination;

        TripViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.tvTripDate);
            total = itemView.findViewById(R.id.tvTripTotal);
            service = itemView.findViewById(R.id.tvTripService);
            source = itemView.findViewById(R.id.tvTripSource);
            destination = itemView.findViewById(R.id.tvTripDestination);
        }
    }
}
