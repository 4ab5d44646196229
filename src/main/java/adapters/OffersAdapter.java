/*
 * Adapts ecommerce_offers_list entries to CardAdapter through three getters: the card's name, its
 * image URL and a second line built from the price.
 */
package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;

import java.util.ArrayList;

/**
 * The e-commerce offers: image, name and price per card.
 */
public class OffersAdapter extends CardAdapter<ecommerce_offers_list> {

    public OffersAdapter(Context context, ArrayList<ecommerce_offers_list> offers) {
        super(context, offers, false);
    }

    @Override
    protected String getName(ecommerce_offers_list entry) {
        return entry.getName();
    }

    @Override
    protected String getImageUrl(ecommerce_offers_list entry) {
        return entry.getImageUrl();
    }

    @Override
    protected String getSecondLine(ecommerce_offers_list entry) {
        // String.valueOf gives the price in its type's default text form, with no currency sign
        // and no fixed number of decimals.
        return String.valueOf(entry.getPrice());
    }
}
