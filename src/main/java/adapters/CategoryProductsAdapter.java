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

import java.util.List;

/**
 * The products of a category page: image and name per card.
 */
public class CategoryProductsAdapter extends RecyclerView.Adapter<CategoryProductsAdapter.CardViewHolder> {
    private final Context context;
    private List<EProducts> products;

    public CategoryProductsAdapter(Context context, List<EProducts> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        EProducts entry = products.get(position);
        holder.name.setText(entry.getName());
        holder.price.setText("");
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
