/*
 * Lists ItemAttributes in a RecyclerView and leaves what a tap does to a subclass through
 * onAttributeSelected. getItemCount caps the rows at maxRows when it is positive, so the same list
 * can back a short preview and a full list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;

import java.util.ArrayList;

/**
 * An item's attributes, name and value per row. The first maxRows rows are shown (0 shows all);
 * a tap on a row is handed to onAttributeSelected.
 */
public abstract class ItemAttributeAdapter extends RecyclerView.Adapter<ItemAttributeAdapter.AttributeViewHolder> {
    private final ArrayList<ItemAttributes> attributes;
    private final Context context;
    private final int maxRows;

    public ItemAttributeAdapter(ArrayList<ItemAttributes> attributes, Context context, int maxRows) {
        this.attributes = attributes;
        this.context = context;
        this.maxRows = maxRows;
    }

    public abstract void onAttributeSelected(View view, int position);

    @NonNull
    @Override
    public AttributeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttributeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attribute, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AttributeViewHolder holder, int position) {
        ItemAttributes attribute = attributes.get(position);
        holder.name.setText(attribute.getName());
        holder.value.setText(attribute.getValue());
        // A new listener is set on each bind; it reads the holder's adapter position when tapped
        // instead of the bound position, so the index stays correct after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAttributeSelected(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = attributes == null ? 0 : attributes.size();
        // With maxRows 3 and 5 attributes, 3 rows show; with only 2 attributes, 2 show; a maxRows
        // of 0 or less shows all 5.
        return maxRows > 0 ? Math.min(maxRows, count) : count;
    }

    /**
     * Keeps the name and value views so binds skip findViewById.
     */
    static class AttributeViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        AttributeViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvAttributeName);
            value = itemView.findViewById(R.id.tvAttributeValue);
        }
    }
}
