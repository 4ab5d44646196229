package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.ArrayList;

/**
 * The products (item groups) of a store: image, name and item count per card; listMode lays a card out
 * horizontally.
 */
public class EStoreAdapter extends CardAdapter<EProducts> {

    public EStoreAdapter(Context context, ArrayList<EProducts> products, boolean listMode, String storeId) {
        super(context, products, listMode);
    }

    @Override
    protected String getName(EProducts entry) {
        return entry.getName();
    }

    @Override
    protected String getImageUrl(EProducts entry) {
        return entry.getImageUrl();
    }

    @Override
    protected String getSecondLine(EProducts entry) {
        return entry.getItemCount();
    }
}
