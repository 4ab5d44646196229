package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;

import java.util.ArrayList;

/**
 * The kinds of parcel a courier order can carry, one name per row; the selected one is checked.
 */
public class DeliveryTypesAdapter extends RecyclerView.Adapter<DeliveryTypesAdapter.NameViewHolder> {
    private final Context context;
    private ArrayList<Delivery_types> deliveryTypes;

    public DeliveryTypesAdapter(Context context, ArrayList<Delivery_types> deliveryTypes) {
        this.context = context;
        this.deliveryTypes = deliveryTypes;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        Delivery_types entry = deliveryTypes.get(position);
        holder.name.setText(entry.getDeliveries_name());
        holder.name.setChecked(entry.isIs_selected());
    }

    @Override
    public int getItemCount() {
        return deliveryTypes == null ? 0 : deliveryTypes.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
