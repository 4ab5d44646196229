package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Product;

import java.util.ArrayList;

/**
 * The products of a store's filter card, one name per row.
 */
public class FilterAdapter extends NameListAdapter<Product> {

    public FilterAdapter(Context context, ArrayList<Product> products) {
        super(context, products);
    }

    @Override
    protected String getName(Product entry) {
        return entry.getName();
    }
}
