package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Product;

import java.util.ArrayList;

/**
 * The products of a store's filter card, one name per row.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.NameViewHolder> {
    private final Context context;
    private ArrayList<Product> products;

    public FilterAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public NameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mart_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NameViewHolder holder, int position) {
        Product entry = products.get(position);
        holder.name.setText(entry.getName());
        holder.name.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    static class NameViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        NameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvMartName);
        }
    }
}
