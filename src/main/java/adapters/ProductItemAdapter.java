/*
 * Shows a caller-owned list of items with a loading row for null entries, and asks for more pages
 * from a scroll listener registered in the constructor. The loading flag makes sure only one
 * onLoadMore is pending: it is set before the call and cleared only by setLoaded. getFilter
 * rewrites the shown list in place from the full list. The cart list passed to updateCartData adds
 * quantities to matching cards, and taps go to the subclass's onItemClick.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;

import java.util.ArrayList;
import java.util.List;

import listeners.OnLoadMoreListener;

/**
 * A paged list of items: image, name and price per card. The caller holds the shown items and the
 * full list; when the last shown row scrolls into view while more items remain, the
 * OnLoadMoreListener is asked for the next page once, until setLoaded is called. A null entry in
 * the shown items is drawn as a loading row. An item the cart holds shows its quantity there
 * (updateCartData). getFilter shows the items of the full list whose name holds the search text.
 * A tap is handed to onItemClick.
 */
public abstract class ProductItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private final Context context;
    /**
     * The shown items, held as the caller's list object; publishResults clears and refills it, so
     * the caller sees those changes too.
     */
    private final ArrayList<Item> items;
    /**
     * The full list; it limits paging (the shown list must be shorter) and is the source for
     * searches.
     */
    private final ArrayList<Item> allItems;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load request until setLoaded, so repeated scroll events don't ask again for the
     * same page.
     */
    private boolean loading;
    private final RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener;
    private List<ItemtoAddCart> cartItems = new ArrayList<>();

    public ProductItemAdapter(Context context, ArrayList<Item> items, ArrayList<Item> allItems, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.recyclerView = recyclerView;
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                // findLastVisibleItemPosition exists only on LinearLayoutManager and its
                // subclasses, such as GridLayoutManager; any other layout never pages.
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Example: 20 shown and 50 in total, with the last visible position at 19, asks
                // for a page. A null loading row counts in items.size, so the last row reached may
                // be that row.
                if (!loading && onLoadMoreListener != null && lastVisible == ProductItemAdapter.this.items.size() - 1
                        && ProductItemAdapter.this.items.size() < ProductItemAdapter.this.allItems.size()) {
                    // Set before the callback, so a scroll event fired during onLoadMore sees
                    // loading and doesn't ask twice.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        };
        // The listener stays on the RecyclerView until stopListening removes it.
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** Stops asking for more pages (the list's scroll is no longer watched). */
    public void stopListening() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /** The cart's items, whose quantities the cards show. */
    public void updateCartData(List<ItemtoAddCart> cartItems) {
        // The reference is stored as given and all rows are redrawn, so the quantities reflect
        // this list.
        this.cartItems = cartItems;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or empty search becomes "", which matches every item with a non-null
                // name.
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                List<Item> matches = new ArrayList<>();
                for (Item item : allItems) {
                    if (item.getName() != null && item.getName().toLowerCase().contains(text)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is refilled with the matches, so a search can show all of
                // allItems at once, past the paging done so far.
                items.clear();
                items.addAll((List<Item>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    public abstract void onItemClick(View view, int position);

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is how a caller marks the loading row.
        return items.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_loading, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Item item = items.get(position);
        itemHolder.name.setText(item.getName());
        String price = String.valueOf(item.getPrice());
        // Every cart entry with the same id appends its quantity, so two such entries give e.g.
        // "4.5  x1  x2". Items with a null id never match.
        for (ItemtoAddCart cartItem : cartItems) {
            if (item.getId() != null && item.getId().equals(cartItem.getId())) {
                price += "  x" + cartItem.getQuantity();
            }
        }
        itemHolder.price.setText(price);
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            // Only the first image URL is loaded.
            Glide.with(context).load(item.getImageUrl().get(0)).centerCrop().into(itemHolder.image);
        } else {
            // Clearing cancels any load still running for a recycled view, so a previous item's
            // image can't arrive after the placeholder is set.
            Glide.with(context).clear(itemHolder.image);
            itemHolder.image.setImageResource(R.drawable.mart_fg_image_placeholder);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it follows later inserts. It can be
                // RecyclerView.NO_POSITION (-1) while the list is being updated.
                onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivProductImage);
            name = itemView.findViewById(R.id.tvProductName);
            price = itemView.findViewById(R.id.tvProductPrice);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbMartLoading);
        }
    }
}
