package adapters;

import android.content.Context;
import android.view.View;

import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.List;

/**
 * Items like the one shown (image, name, price). A tap is handed to onSimilarProductSelected.
 */
public abstract class SimilarProductAdapter extends ItemCardAdapter {

    public SimilarProductAdapter(Context context, List<Item> items) {
        super(context, items, false);
    }

    public abstract void onSimilarProductSelected(View view, int position);

    @Override
    protected void onCardClick(View view, int position) {
        onSimilarProductSelected(view, position);
    }
}
