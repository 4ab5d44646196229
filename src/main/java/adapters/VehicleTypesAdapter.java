package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.responsemodels.ServiceItem;

import java.util.ArrayList;

/**
 * The vehicle types of a city, one service name per row.
 */
public class VehicleTypesAdapter extends RecyclerView.Adapter<VehicleTypesAdapter.NameViewHolder> {
    private final Context context;
    private ArrayList<ServiceItem> services;

    public VehicleTypesAdapter(Context context, ArrayList<ServiceItem> services) {
        this.context = context;
        this.services = services;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        ServiceItem entry = services.get(position);
        holder.name.setText(entry.getServiceName());
        holder.name.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
