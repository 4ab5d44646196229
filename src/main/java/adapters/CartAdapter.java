package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The items in the cart, each with its store, price and quantity. "+" and "-" change the
 * quantity and "Remove" takes the item out, through the cart screen, which updates the server.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    private final ECartActivity activity;
    private final List<ItemtoAddCart> items;
    private final List<Stores> stores;
    private final DecimalFormat priceFormat = new DecimalFormat("0.00");

    public CartAdapter(ECartActivity activity, List<ItemtoAddCart> items, List<Stores> stores) {
        this.activity = activity;
        this.items = items;
        this.stores = stores;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_cart_product, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CartViewHolder holder, int position) {
        final ItemtoAddCart item = items.get(position);
        final Stores store = storeOf(item);
        holder.storeName.setText(store == null ? "" : store.getName());
        holder.name.setText(item.getName());
        double linePrice = item.getTotal_item_price() > 0 ? item.getTotal_item_price() : item.getPrice() * item.getQuantity();
        holder.price.setText(priceFormat.format(linePrice));
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        holder.increase.setOnClickListener(v -> activity.increaseQuantity(item, store));
        holder.decrease.setOnClickListener(v -> activity.decreaseQuantity(item));
        holder.remove.setOnClickListener(v -> activity.removeItem(item));
    }

    private Stores storeOf(ItemtoAddCart item) {
        if (stores != null && item.getStoreId() != null) {
            for (Stores store : stores) {
                if (item.getStoreId().equals(store.get_id())) {
                    return store;
                }
            }
        }
        return stores == null || stores.isEmpty() ? null : stores.get(0);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        final TextView storeName;
        final TextView name;
        final TextView price;
        final TextView quantity;
        final TextView increase;
        final TextView decrease;
        final TextView remove;

        CartViewHolder(View itemView) {
            super(itemView);
            storeName = itemView.findViewById(R.id.tvCartStoreName);
            name = itemView.findViewById(R.id.tvCartItemName);
            price = itemView.findViewById(R.id.tvCartItemPrice);
            quantity = itemView.findViewById(R.id.tvCartItemQuantity);
            increase = itemView.findViewById(R.id.btnCartIncrease);
            decrease = itemView.findViewById(R.id.btnCartDecrease);
            remove = itemView.findViewById(R.id.btnCartRemove);
        }
    }
}
