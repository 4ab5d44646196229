/*
 * Shows a store's product groups, each with item rows built from the group's JSON "items" object
 * at bind time. allProducts holds the full set. products is the shown subset, which getFilter (on
 * a background thread, then published) or showMatches (at once) replaces with the result of match.
 * Store status is fixed at construction: when the store is closed or busy, the item rows get no
 * click listener, and the status line takes priority over the delivery time. A tap on an item
 * builds an intent through ProductSpecificationActivity.intent, passing the store's discount and
 * food flags.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;

import java.util.ArrayList;
import java.util.List;

import android.widget.Filter;
import android.widget.Filterable;

/**
 * The product groups of a store's menu, one row each: the group's name, and the store's delivery time, or
 * "closed" / "busy" / "not available". The group of the selected tab is set in bold. getFilter keeps the
 * groups whose name, or an item's name, holds the search text. Under each group its items (the group's
 * "items" object, one per key): name and price; tapping one, while the store is open, opens its options
 * (ProductSpecificationActivity).
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductGroupViewHolder> implements Filterable {
    private final Context context;
    /**
     * The full list, never replaced; it is the source for each search and for finding the selected
     * tab's index.
     */
    private final List<Store_Products> allProducts;
    /**
     * The shown list; at first it is the same object as allProducts, and after a search it is a
     * new list.
     */
    private List<Store_Products> products;
    private final boolean isStoreClosed;
    private final String time;
    private final boolean isStoreBusy;
    /**
     * An index into allProducts, not into the filtered list.
     */
    private final int selectedTab;
    private final Store_Items store;

    public ProductAdapter(Context context, List<Store_Products> products, boolean isStoreClosed, boolean isStoreBusy, String time, Store_Items store, int selectedTab) {
        this.context = context;
        this.allProducts = products;
        this.products = products;
        this.isStoreClosed = isStoreClosed;
        this.time = time;
        this.isStoreBusy = isStoreBusy;
        this.selectedTab = selectedTab;
        this.store = store;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // performFiltering runs on the Filter's worker thread, so match only reads
                // allProducts and builds a new list.
                results.values = match(constraint);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Called on the main thread, where swapping the shown list and notifying is
                // allowed.
                products = (List<Store_Products>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Shows the groups whose name or an item's name holds the text (case ignored); an empty text shows them all.
     */
    protected void showMatches(CharSequence text) {
        products = match(text);
        notifyDataSetChanged();
    }

    private List<Store_Products> match(CharSequence text) {
        // An empty or null query becomes "", which every non-null name contains, so all groups
        // match.
        String query = text == null ? "" : text.toString().toLowerCase();
        List<Store_Products> matches = new ArrayList<>();
        for (Store_Products product : allProducts) {
            // && binds tighter than ||, so this reads (name not null and contains query) or some
            // item matches; a group with a null name can still match through its items.
            if (product.getName() != null && product.getName().toLowerCase().contains(query) || hasItemNamed(product, query)) {
                matches.add(product);
            }
        }
        return matches;
    }

    private static boolean hasItemNamed(Store_Products product, String query) {
        if (product.getItems() != null) {
            for (java.util.Map.Entry<String, JsonElement> entry : product.getItems().entrySet()) {
                // Each value in "items" must be a JSON object, because getAsJsonObject throws
                // otherwise. An item with no "name" is skipped.
                JsonElement name = entry.getValue().getAsJsonObject().get("name");
                if (name != null && name.getAsString().toLowerCase().contains(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ProductGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_product_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductGroupViewHolder holder, int position) {
        final Store_Products product = products.get(position);
        holder.name.setText(product.getName());
        // Looking the group up in allProducts keeps the bold on the same group after a search
        // narrows the list; a group not found gives -1 and stays normal. indexOf compares with
        // equals.
        holder.name.setTypeface(null, allProducts.indexOf(product) == selectedTab ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        // Holders are recycled, so the previous group's item rows are cleared first.
        holder.items.removeAllViews();
        if (product.getItems() != null) {
            for (java.util.Map.Entry<String, JsonElement> entry : product.getItems().entrySet()) {
                final JsonObject item = entry.getValue().getAsJsonObject();
                TextView row = new TextView(context);
                row.setPadding(0, 12, 0, 12);
                // Here every item object needs "name" and "price", since get returns null for a
                // missing key.
                row.setText(item.get("name").getAsString() + "  " + item.get("price").getAsString());
                // While the store is closed or busy, the rows get no listener and do nothing when
                // tapped.
                if (!isStoreClosed && !isStoreBusy) {
                    row.setOnClickListener(v -> openItem(product, item));
                }
                holder.items.addView(row);
            }
        }
        // Busy is shown only for an open store; closed always wins. Example: closed and busy
        // together show text_store_closed.
        if (isStoreBusy && !isStoreClosed) {
            holder.status.setText(R.string.text_store_busy);
            return;
        }
        if (isStoreClosed) {
            holder.status.setText(R.string.text_store_closed);
        } else if (Boolean.FALSE.equals(product.getIs_available())) {
            holder.status.setText(R.string.text_not_available);
        } else {
            holder.status.setText(time);
        }
    }

    /** The options screen of an item, to add it to the cart (a new line: no cart line index). */
    private void openItem(Store_Products product, JsonObject item) {
        // The two -1 values mean no existing cart line. With no store, the flags default to false
        // and the discount to 0. The group goes as Gson JSON and the item as its own JSON text.
        context.startActivity(ProductSpecificationActivity.intent(context, -1, -1,
                store != null && store.isIs_discount_available(), store == null ? 0 : store.getDiscount(),
                store != null && store.isIs_food_store(), new Gson().toJson(product), item.toString()));
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    static class ProductGroupViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;
        final LinearLayout items;

        ProductGroupViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvProductGroupName);
            status = itemView.findViewById(R.id.tvProductGroupStatus);
            items = itemView.findViewById(R.id.llProductGroupItems);
        }
    }
}
