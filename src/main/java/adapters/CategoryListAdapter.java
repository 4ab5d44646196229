package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Category;

import java.util.List;

/**
 * The mart categories, one name per row; the category whose selected flag is 1 is checked.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.NameViewHolder> {
    private final Context context;
    private List<Category> categories;

    public CategoryListAdapter(List<Category> categories, Context context) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        Category entry = categories.get(position);
        holder.name.setText(entry.getCategoryName());
        holder.name.setChecked(entry.getSelected() == 1);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
