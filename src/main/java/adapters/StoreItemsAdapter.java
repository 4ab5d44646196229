package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;

import java.util.List;

/**
 * The product groups of a store in its header strip (rows as ProductAdapter draws them, no tab
 * selected, the store not busy). filterItems keeps the groups whose name or an item's name holds the text.
 */
public class StoreItemsAdapter extends ProductAdapter {

    public StoreItemsAdapter(Context context, List<Store_Products> products, boolean isStoreClosed, String time, Store_Items store) {
        super(context, products, isStoreClosed, false, time, store, -1);
    }

    public void filterItems(CharSequence text) {
        showMatches(text);
    }
}
