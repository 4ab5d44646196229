/*
 * Binds each Stores entry to a card whose product rows are built at bind time and placed in a
 * LinearLayout, so there is no nested RecyclerView. Each line price uses the item's own total when
 * it is positive, or else price times quantity. The price is formatted to two decimals and
 * prefixed with the currency.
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

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The stores of an order, each with its items (name, quantity, line price in the given
 * currency). With showStoreName false the store headers are left out, for screens that name the
 * store elsewhere.
 */
public class OrderStoresAdapter extends RecyclerView.Adapter<OrderStoresAdapter.StoreViewHolder> {
    private final Context context;
    private final List<Stores> stores;
    private final String currency;
    private final boolean showStoreName;
    private final DecimalFormat priceFormat = new DecimalFormat("0.00");

    public OrderStoresAdapter(Context context, List<Stores> stores, String currency, boolean showStoreName) {
        this.context = context;
        this.stores = stores;
        // String concatenation would print a null currency as "null", so it becomes an empty
        // prefix here.
        this.currency = currency == null ? "" : currency;
        this.showStoreName = showStoreName;
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_store, parent, false);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, int position) {
        Stores store = stores.get(position);
        holder.storeName.setText(store.getName());
        // GONE also frees the header's space; the name is still set, so the header is ready if the
        // flag were true.
        holder.storeName.setVisibility(showStoreName ? View.VISIBLE : View.GONE);
        // The holder may be recycled from another store, so its old product rows must be removed
        // before new ones are added; otherwise items would pile up.
        holder.items.removeAllViews();
        if (store.getItems() == null) {
            // A store with no item list shows only its header.
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ItemtoAddCart item : store.getItems()) {
            // Passing the parent with attachToRoot false applies the row's layout params without
            // attaching it; addView below attaches it.
            View row = inflater.inflate(R.layout.item_order_store_product, holder.items, false);
            ((TextView) row.findViewById(R.id.tvOrderItemName)).setText(item.getName());
            ((TextView) row.findViewById(R.id.tvOrderItemQuantity)).setText("x" + item.getQuantity());
            // When total_item_price is 0 or less, the line price is computed. Example: price 2.5
            // and quantity 3 give 7.5, shown as "7.50".
            double linePrice = item.getTotal_item_price() > 0 ? item.getTotal_item_price() : item.getPrice() * item.getQuantity();
            ((TextView) row.findViewById(R.id.tvOrderItemPrice)).setText(currency + priceFormat.format(linePrice));
            holder.items.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return stores == null ? 0 : stores.size();
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {
        final TextView storeName;
        final LinearLayout items;

        StoreViewHolder(View itemView) {
            super(itemView);
            storeName = itemView.findViewById(R.id.tvOrderStoreName);
            items = itemView.findViewById(R.id.llOrderStoreItems);
        }
    }
}
