package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Category;

import java.util.List;

/**
 * The mart categories, one name per row; the category whose selected flag is 1 is checked.
 */
public class CategoryListAdapter extends NameListAdapter<Category> {

    public CategoryListAdapter(List<Category> categories, Context context) {
        super(context, categories);
    }

    @Override
    protected String getName(Category entry) {
        return entry.getCategoryName();
    }

    @Override
    protected boolean isChecked(Category entry) {
        return entry.getSelected() == 1;
    }
}
