/*
 * Shows a list of Deliveries in a RecyclerView, inflating each row from item_delivery and binding
 * only the entry's delivery name. The adapter sets no click listeners itself.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Deliveries;

import java.util.List;

/**
 * The delivery kinds (stores, food, parcels ...) the mart offers, one name per row. The screen
 * handles taps on the rows.
 */
public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {
    private final List<Deliveries> deliveries;
    private final Context context;

    public DeliveryAdapter(List<Deliveries> deliveries, Context context) {
        this.deliveries = deliveries;
        this.context = context;
    }

    @NonNull
    @Override
    public DeliveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_delivery, parent, false);
        return new DeliveryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryViewHolder holder, int position) {
        // Only the text is reset on bind, which is enough because the name is the only thing that
        // changes between rows.
        holder.name.setText(deliveries.get(position).getDeliveryName());
    }

    @Override
    public int getItemCount() {
        // A null list renders no rows instead of throwing.
        return deliveries == null ? 0 : deliveries.size();
    }

    /**
     * Looks up the name view once per row so binds skip findViewById.
     */
    static class DeliveryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        DeliveryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvDeliveryName);
        }
    }
}
