package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.List;

/**
 * A list with one name per row (R.layout.item_mart_name); a row is checked when isChecked says so.
 * The screen that shows the list handles taps on the rows.
 */
public abstract class NameListAdapter<T> extends RecyclerView.Adapter<NameListAdapter.NameViewHolder> {
    protected final Context context;
    protected List<T> entries;

    protected NameListAdapter(Context context, List<T> entries) {
        this.context = context;
        this.entries = entries;
    }

    protected abstract String getName(T entry);

    protected boolean isChecked(T entry) {
        return false;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false);
        // In a sideways strip each row is as wide as its name, so the next rows show beside it.
        if (((RecyclerView) parent).getLayoutManager().canScrollHorizontally()) {
            row.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new NameViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        T entry = entries.get(position);
        holder.name.setText(getName(entry));
        holder.name.setChecked(isChecked(entry));
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
