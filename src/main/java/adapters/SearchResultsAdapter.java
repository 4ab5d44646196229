package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renlaro.rider.mart.ItemDetailActivitynew;
import com.renlaro.rider.mart.models.datamodels.Item;

import java.util.List;

/**
 * The items a name search found: image, name and price per row. Tapping a row opens the item's page
 * (ItemDetailActivitynew with extra "itemId").
 */
public class SearchResultsAdapter extends ItemCardAdapter {

    public SearchResultsAdapter(List<Item> items, Context context) {
        super(context, items, true);
    }

    @Override
    protected void onCardClick(View view, int position) {
        Intent intent = new Intent(context, ItemDetailActivitynew.class);
        intent.putExtra("itemId", entries.get(position).getId());
        context.startActivity(intent);
    }
}
