package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;

import java.util.ArrayList;
import java.util.List;

/**
 * The product groups of a store in its header strip: the group's name and the store's delivery time, or
 * "closed" / "not available". filterItems keeps the groups whose name holds the text.
 */
public class StoreItemsAdapter extends RecyclerView.Adapter<StoreItemsAdapter.ProductGroupViewHolder> {
    private final Context context;
    private final List<Store_Products> allProducts;
    private List<Store_Products> products;
    private final boolean isStoreClosed;
    private final String time;
    private final Store_Items store;

    public StoreItemsAdapter(Context context, List<Store_Products> products, boolean isStoreClosed, String time, Store_Items store) {
        this.context = context;
        this.allProducts = products;
        this.products = products;
        this.isStoreClosed = isStoreClosed;
        this.time = time;
        this.store = store;
    }

    public void filterItems(CharSequence text) {
        products = match(text);
        notifyDataSetChanged();
    }

    /**
     * Keeps the groups whose name holds the text (case ignored); an empty text shows them all.
     */
    private List<Store_Products> match(CharSequence text) {
        String query = text == null ? "" : text.toString().toLowerCase();
        List<Store_Products> matches = new ArrayList<>();
        for (Store_Products product : allProducts) {
            if (product.getName() != null && product.getName().toLowerCase().contains(query)) {
                matches.add(product);
            }
        }
        return matches;
    }

    @NonNull
    @Override
    public ProductGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_store_product_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductGroupViewHolder holder, int position) {
        Store_Products product = products.get(position);
        holder.name.setText(product.getName());
        if (isStoreClosed) {
            holder.status.setText(R.string.text_store_closed);
        } else if (Boolean.FALSE.equals(product.getIs_available())) {
            holder.status.setText(R.string.text_not_available);
        } else {
            holder.status.setText(time);
        }
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    static class ProductGroupViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        ProductGroupViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvProductGroupName);
            status = itemView.findViewById(R.id.tvProductGroupStatus);
        }
    }
}
