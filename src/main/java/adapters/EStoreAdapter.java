package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.EProducts;

import java.util.ArrayList;

/**
 * The products (item groups) of the store storeId: image, name and item count per row; listMode lays a row
 * out horizontally.
 */
public class EStoreAdapter extends RecyclerView.Adapter<EStoreAdapter.CardViewHolder> {
    private final Context context;
    private ArrayList<EProducts> products;
    private final boolean listMode;
    private final String storeId;

    public EStoreAdapter(Context context, ArrayList<EProducts> products, boolean listMode, String storeId) {
        this.context = context;
        this.products = products;
        this.listMode = listMode;
        this.storeId = storeId;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        ((android.widget.LinearLayout) view).setOrientation(listMode ? android.widget.LinearLayout.HORIZONTAL : android.widget.LinearLayout.VERTICAL);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        EProducts entry = products.get(position);
        holder.name.setText(entry.getName());
        holder.price.setText(entry.getItemCount());
        Glide.with(context).load(entry.getImageUrl()).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView price;

        CardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivProductImage);
            name = itemView.findViewById(R.id.tvProductName);
            price = itemView.findViewById(R.id.tvProductPrice);
        }
    }
}
