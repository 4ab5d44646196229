/*
 * Binds cart lines to rows and sends "+", "-" and remove taps to the ECartActivity that owns the
 * cart, together with the line and its resolved store. A tap on the row itself first fetches the
 * item's detail from the server. It then rebuilds the item JSON so the line's chosen options are
 * marked as defaults and the line's unique id, quantity and note are added, and starts
 * ProductSpecificationActivity with that JSON. When no store matches the line, the first store is
 * used.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.ECartActivity;
import com.renlaro.rider.mart.ProductSpecificationActivity;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.EItemsDetailResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.ApiClient2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AppLog;

/**
 * The items in the cart, each with its store, price and quantity. "+" and "-" change the
 * quantity and "Remove" takes the item out, through the cart screen, which updates the server.
 * Tapping a line opens it on the item's options page in edit mode.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    private final ECartActivity activity;
    private final List<ItemtoAddCart> items;
    private final List<Stores> stores;
    /**
     * Always shows two decimals and at least one integer digit. For example, 12.5 shows as "12.50"
     * and 0.456 as "0.46".
     */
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
        // Resolved again on every bind. A null store shows an empty store name.
        final Stores store = storeOf(item);
        holder.storeName.setText(store == null ? "" : store.getName());
        holder.name.setText(item.getName());
        // A positive total_item_price is used as the line price; otherwise it is price times
        // quantity, so 4.25 × 3 shows "12.75".
        double linePrice = item.getTotal_item_price() > 0 ? item.getTotal_item_price() : item.getPrice() * item.getQuantity();
        holder.price.setText(priceFormat.format(linePrice));
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // The lambdas capture the item and store of this bind, so each rebind replaces them with
        // the row's current line.
        holder.increase.setOnClickListener(v -> activity.increaseQuantity(item, store));
        holder.decrease.setOnClickListener(v -> activity.decreaseQuantity(item));
        holder.remove.setOnClickListener(v -> activity.removeItem(item));
        // The position is read at tap time and becomes the line's index for the options page.
        holder.itemView.setOnClickListener(v -> editLine(item, store, holder.getAdapterPosition()));
    }

    /**
     * The line keeps only its chosen options, so the item's option groups come from the item's detail
     * (getEItemsListDetail); the options page then opens in edit mode (update_item_index of the line) with the
     * line's options ticked, its quantity and note, and its unique_id, so adding replaces the line.
     */
    private void editLine(final ItemtoAddCart line, final Stores store, final int position) {
        // The request body carries only the line's item id.
        JSONObject request = new JSONObject();
        try {
            request.put("item_id", line.getId());
        } catch (JSONException e) {
            AppLog.handleException("CART_ADAPTER", e);
            // If the request body cannot be built, the tap does nothing.
            return;
        }
        // The call is asynchronous, so the options page opens only when the response arrives, and
        // it may open after the cart has changed. A failed call is only logged.
        ApiClient2.getClient().create(ApiInterface.class).getEItemsListDetail(ApiClient2.makeJSONRequestBody(request)).enqueue(new Callback<EItemsDetailResponse>() {
            @Override
            public void onResponse(Call<EItemsDetailResponse> call, Response<EItemsDetailResponse> response) {
                // An unsuccessful HTTP reply, an empty body, a success flag that is not exactly
                // TRUE (null included) or a missing item all leave the cart screen as it is.
                if (response.isSuccessful() && response.body() != null && Boolean.TRUE.equals(response.body().getSuccess()) && response.body().getItem() != null) {
                    activity.startActivity(editIntent(line, store, position, response.body()));
                }
            }

            @Override
            public void onFailure(Call<EItemsDetailResponse> call, Throwable t) {
                AppLog.handleException("CART_ADAPTER", t);
            }
        });
    }

    private Intent editIntent(ItemtoAddCart line, Stores store, int position, EItemsDetailResponse detail) {
        Gson gson = new Gson();
        // The _id values of the options that this line chose.
        Set<String> chosen = new HashSet<>();
        if (line.getSpecifications() != null) {
            // The line's specifications are turned into a Gson tree so their option ids can be
            // read without knowing the model class. The code expects them to serialise to a JSON
            // array.
            for (JsonElement option : gson.toJsonTree(line.getSpecifications()).getAsJsonArray()) {
                if (option.getAsJsonObject().has("_id")) {
                    chosen.add(option.getAsJsonObject().get("_id").getAsString());
                }
            }
        }
        // The item's detail is also turned into a tree, so properties can be added without
        // touching its model class.
        JsonObject item = gson.toJsonTree(detail.getItem()).getAsJsonObject();
        if (item.has("specifications")) {
            for (JsonElement group : item.getAsJsonArray("specifications")) {
                // getAsJsonArray returns null when a group has no list, and the loop then skips
                // that group.
                JsonArray options = group.getAsJsonObject().getAsJsonArray("list");
                for (int i = 0; options != null && i < options.size(); i++) {
                    JsonObject option = options.get(i).getAsJsonObject();
                    // Every option is set to true or false, so the line's choices override the
                    // server's own defaults, and an option without an _id is false. For example,
                    // chosen {a} with options a and b gives true and false.
                    option.addProperty("is_default_selected", option.has("_id") && chosen.contains(option.get("_id").getAsString()));
                }
            }
        }
        item.addProperty("unique_id", line.getUniqueId());
        item.addProperty("quantity", line.getQuantity());
        // The line's note is passed as the instruction text shown on the options page.
        item.addProperty("instruction", line.getOrder_item_description());
        // The store index falls back to 0 when stores is null or does not contain the store
        // (indexOf gives -1). The food-store flag is read without risk of a null error, and a
        // missing product is sent as "{}".
        return ProductSpecificationActivity.intent(activity, position, stores == null ? 0 : Math.max(0, stores.indexOf(store)),
                line.isIs_promotion_available(), line.getPromotion(), store != null && Boolean.TRUE.equals(store.Is_food_store()),
                detail.getProduct() == null ? "{}" : detail.getProduct().toString(), item.toString());
    }

    /**
     * Matches the line's store id against each store's id. With a null id or no match it returns
     * the first store, and returns null only when there are no stores. So with stores [A, B] and
     * an unknown store id, the row shows A's name.
     */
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
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's seven views once per inflation, so binding does no view lookups.
     */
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
