/*
 * Fills the card adapter's text, image and second line from an Item, passing the horizontal flag
 * through unchanged.
 */
package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.List;

/**
 * Cards of items: the item's first image, its name and its price.
 */
public abstract class ItemCardAdapter extends CardAdapter<Item> {

    protected ItemCardAdapter(Context context, List<Item> items, boolean horizontal) {
        super(context, items, horizontal);
    }

    @Override
    protected String getName(Item entry) {
        return entry.getName();
    }

    @Override
    protected String getImageUrl(Item entry) {
        // Uses the first URL of the image list; a null or empty list gives a null URL instead of
        // an out-of-range error.
        return entry.getImageUrl() == null || entry.getImageUrl().isEmpty() ? null : entry.getImageUrl().get(0);
    }

    @Override
    protected String getSecondLine(Item entry) {
        // String.valueOf writes the price as plain text, with no currency sign or formatting.
        return String.valueOf(entry.getPrice());
    }
}
