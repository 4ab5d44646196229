/*
 * Shows stores in rows made with StoreAdapter's holder and its static bindStore, so they look like
 * the main store list. allStores is fixed; stores is the shown subset, replaced by each filter
 * result. Publishing a result also shows or hides the RecyclerView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores whose name holds the search text (case ignored), in the search list. The list is
 * shown while it has matches and hidden when it has none. A tap is handed to onStoreSelected.
 */
public abstract class SearchStoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> implements Filterable {
    private final Context context;
    private final ArrayList<Store> allStores;
    private List<Store> stores;
    private final RecyclerView recyclerView;
    private final String filterBy;

    public SearchStoreAdapter(Context context, ArrayList<Store> allStores, RecyclerView recyclerView) {
        this.context = context;
        this.allStores = allStores;
        // At first every store is shown, and stores is the same list object as allStores.
        this.stores = allStores;
        this.recyclerView = recyclerView;
        // The label is resolved once here, from the Context given to the constructor.
        this.filterBy = context.getString(R.string.text_store);
    }

    public abstract void onStoreSelected(View view, int position);

    public List<Store> getStores() {
        return stores;
    }

    /**
     * What the search text is matched against: R.string.text_store (store names).
     */
    public String getFilterBy() {
        return filterBy;
    }

    @NonNull
    @Override
    public StoreAdapter.StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoreAdapter.StoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_store, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreAdapter.StoreViewHolder holder, int position) {
        StoreAdapter.bindStore(context, holder, stores.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time and indexes the filtered list, so a subclass
                // should look the store up through getStores() and not in allStores.
                onStoreSelected(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return stores == null ? 0 : stores.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty search becomes "", so every store with a non-null name matches.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<Store> matches = new ArrayList<>();
                for (Store store : allStores) {
                    if (store.getName() != null && store.getName().toLowerCase().contains(text)) {
                        matches.add(store);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; allStores is kept for the next search.
                stores = (List<Store>) results.values;
                // An empty result hides the whole list, and any later search with matches shows it
                // again.
                recyclerView.setVisibility(stores.isEmpty() ? View.GONE : View.VISIBLE);
                notifyDataSetChanged();
            }
        };
    }
}
