/*
 * Lists stores in a RecyclerView. Each row is filled by the static bindStore, and a tap reports
 * the row's current position to the subclass's onStoreSelected. The store list can be swapped
 * through updateStores and read back through getStores. filterBy is the label used for searches.
 * release pauses Glide's image requests for the same context the rows load into.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of stores: image, name, price tag, delivery minutes, and the reopen time of a closed
 * store. A tap is handed to onStoreSelected.
 */
public abstract class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
    private final Context context;
    private List<Store> stores;
    private final String filterBy;

    public StoreAdapter(ArrayList<Store> stores, Context context) {
        this.stores = stores;
        this.context = context;
        // The string is resolved once from the context at construction, so filterBy stays fixed
        // for this adapter's lifetime.
        this.filterBy = context.getString(R.string.text_store);
    }

    public abstract void onStoreSelected(View view, int position);

    /**
     * Only the reference is replaced. getItemCount and binding see the new list when the
     * RecyclerView next lays out or is notified.
     */
    public void updateStores(ArrayList<Store> stores) {
        this.stores = stores;
    }

    /**
     * Returns the held list itself, the one the rows are bound from.
     */
    public List<Store> getStores() {
        return stores;
    }

    /**
     * What the search text is matched against: R.string.text_store (store names).
     */
    public String getFilterBy() {
        return filterBy;
    }

    /**
     * Pauses the image loads of this list's context; Glide resumes them when the screen starts
     * again.
     */
    public void release() {
        Glide.with(context).pauseRequests();
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_store, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreViewHolder holder, int position) {
        bindStore(context, holder, stores.get(position));
        // The position is read when the tap happens, not when the row was bound, so a row that has
        // moved reports where it is now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStoreSelected(view, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Uses only its arguments, so it fills any StoreViewHolder from any Store. Example: a delivery
     * time of 30 shows as "30" plus a space and the minutes unit string.
     */
    static void bindStore(Context context, StoreViewHolder holder, Store store) {
        holder.name.setText(store.getName());
        holder.tag.setText(store.getPriceRattingAndTag());
        holder.deliveryTime.setText(store.getDeliveryTime() + " " + context.getString(R.string.unit_mins));
        // The reopen text is set on every bind even when hidden, so a recycled row never shows
        // another store's reopen time once it becomes visible.
        holder.closed.setVisibility(store.isStoreClosed() ? View.VISIBLE : View.GONE);
        holder.closed.setText(store.getReOpenTime());
        Glide.with(context).load(store.getImageUrl()).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return stores == null ? 0 : stores.size();
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView tag;
        final TextView deliveryTime;
        final TextView closed;

        StoreViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivStoreImage);
            name = itemView.findViewById(R.id.tvStoreName);
            tag = itemView.findViewById(R.id.tvStoreTag);
            deliveryTime = itemView.findViewById(R.id.tvStoreDeliveryTime);
            closed = itemView.findViewById(R.id.tvStoreReopen);
        }
    }
}
