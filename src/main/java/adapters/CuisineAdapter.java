package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.responsemodels.CuisineItem;

import java.util.List;

/**
 * The cuisines of the cuisine dialog, one title per row. updateList shows another (filtered) list.
 */
public class CuisineAdapter extends RecyclerView.Adapter<CuisineAdapter.NameViewHolder> {
    private final Context context;
    private List<CuisineItem> cuisines;

    public CuisineAdapter(Context context, List<CuisineItem> cuisines) {
        this.context = context;
        this.cuisines = cuisines;
    }

    public void updateList(List<CuisineItem> cuisines) {
        this.cuisines = cuisines;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        CuisineItem entry = cuisines.get(position);
        holder.name.setText(entry.getTitle());
        holder.name.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return cuisines == null ? 0 : cuisines.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
