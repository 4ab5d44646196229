/*
 * Feeds a ListView from a list of categoriesOffers, one row per entry showing its name in the
 * item_mart_name row layout. getCount allows a null list, while getItem and getView index the list
 * directly, so they expect a position inside it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.responsemodels.categoriesOffers;

import java.util.List;

/**
 * The categories of the offers filter dialog, one name per row of its ListView.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<categoriesOffers> categories;

    public CategoryAdapter(Context context, List<categoriesOffers> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of failing.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id matches its entry only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one; inflating with attachToRoot false
        // leaves attaching the row to the ListView.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false);
        ((TextView) view.findViewById(R.id.tvMartName)).setText(categories.get(position).getName());
        return view;
    }
}
