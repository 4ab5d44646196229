/*
 * Adapts EProducts to the card adapter by giving each product's name and image URL as the card's
 * text and picture; the false flag is the same one EProductAdapter and EStoreAdapter pass as
 * listMode.
 */
package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.List;

/**
 * The products of a category page: image and name per card.
 */
public class CategoryProductsAdapter extends CardAdapter<EProducts> {

    public CategoryProductsAdapter(Context context, List<EProducts> products) {
        super(context, products, false);
    }

    @Override
    protected String getName(EProducts entry) {
        return entry.getName();
    }

    @Override
    protected String getImageUrl(EProducts entry) {
        return entry.getImageUrl();
    }
}
