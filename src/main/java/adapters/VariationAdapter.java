package adapters;

import android.content.Context;
import android.view.View;

import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.ArrayList;

/**
 * The variations of an item (image, name, price). A tap is handed to onVariationSelected.
 */
public abstract class VariationAdapter extends ItemCardAdapter {

    public VariationAdapter(ArrayList<Item> items, Context context) {
        super(context, items, false);
    }

    public abstract void onVariationSelected(View view, int position);

    @Override
    protected void onCardClick(View view, int position) {
        onVariationSelected(view, position);
    }
}
