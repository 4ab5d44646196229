package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.responsemodels.CuisineItem;

import java.util.List;

/**
 * The cuisines of the cuisine dialog, one title per row. updateList shows another (filtered) list.
 */
public class CuisineAdapter extends NameListAdapter<CuisineItem> {

    public CuisineAdapter(Context context, List<CuisineItem> cuisines) {
        super(context, cuisines);
    }

    public void updateList(List<CuisineItem> cuisines) {
        this.entries = cuisines;
        notifyDataSetChanged();
    }

    @Override
    protected String getName(CuisineItem entry) {
        return entry.getTitle();
    }
}
