/*
 * Binds recently chosen places to rows that show a name over an address. Each holder reports a tap
 * on its row, by position, to the abstract onLocationSelected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.RecentLocation;

/**
 * The places the rider chose before, name over address. A tap on a row reports its position to
 * onLocationSelected, which the screen supplies.
 */
public abstract class RecentLocationsAdapter extends RecyclerView.Adapter<RecentLocationsAdapter.LocationViewHolder> {
    private final Context context;
    private final ArrayList<RecentLocation> locations;

    public RecentLocationsAdapter(Context context, ArrayList<RecentLocation> locations) {
        this.context = context;
        this.locations = locations;
    }

    public abstract void onLocationSelected(int position);

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        RecentLocation location = locations.get(position);
        holder.name.setText(location.getName());
        holder.address.setText(location.getAddress());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return locations == null ? 0 : locations.size();
    }

    /**
     * An inner class rather than a static one, so that its click handler can call the enclosing
     * adapter's onLocationSelected.
     */
    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, address;

        LocationViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvRecentName);
            address = itemView.findViewById(R.id.tvRecentAddress);
            // The click listener is set once per holder at creation, not on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. NO_POSITION means the row is being removed or has
            // not been laid out yet, and such taps are ignored.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onLocationSelected(position);
            }
        }
    }
}
