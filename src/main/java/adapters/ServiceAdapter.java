package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One name per row: the delivery services (vehicle types) an invoice offers, or the mart's
 * e-commerce stores. The screen that shows the list handles taps on the rows.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> implements Filterable {
    private final Context context;
    private final List<Service> services;
    private JsonArray stores;
    private JsonArray shownStores;
    private JsonObject serviceList;

    public ServiceAdapter(Context context, List<Service> services) {
        this.context = context;
        this.services = services;
    }

    /**
     * The mart's e-commerce stores (e_stores, each with "_id" and "name"), one name per row,
     * followed by the store's entry in e_service_list when it has one. getFilter keeps the stores
     * whose name holds the search text.
     */
    public ServiceAdapter(Context context, JsonArray stores, JsonObject serviceList) {
        this.context = context;
        this.services = null;
        this.stores = stores;
        this.shownStores = stores;
        this.serviceList = serviceList;
    }

    /** The e-commerce store shown in this row (the search may have narrowed the list). */
    public JsonObject getStore(int position) {
        return shownStores.get(position).getAsJsonObject();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                JsonArray matches = new JsonArray();
                for (JsonElement store : stores) {
                    JsonElement name = store.getAsJsonObject().get("name");
                    if (name != null && name.getAsString().toLowerCase().contains(text)) {
                        matches.add(store);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownStores = (JsonArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        if (shownStores != null) {
            JsonObject store = shownStores.get(position).getAsJsonObject();
            JsonElement id = store.get("_id");
            JsonElement service = serviceList == null || id == null ? null : serviceList.get(id.getAsString());
            holder.name.setText(store.get("name").getAsString() + (service != null && service.isJsonPrimitive() ? "\n" + service.getAsString() : ""));
            return;
        }
        holder.name.setText(services.get(position).getVehicle_name());
    }

    @Override
    public int getItemCount() {
        if (shownStores != null) {
            return shownStores.size();
        }
        return services == null ? 0 : services.size();
    }

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ServiceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvServiceName);
        }
    }
}
