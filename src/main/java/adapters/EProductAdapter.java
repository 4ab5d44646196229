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
 * A strip of products (item groups): image and name per card; listMode lays a card out horizontally. A tap
 * is handed to onItemClick.
 */
public abstract class EProductAdapter extends RecyclerView.Adapter<EProductAdapter.CardViewHolder> {
    private final Context context;
    private List<EProducts> products;
    private final boolean listMode;

    public EProductAdapter(Context context, List<EProducts> products, boolean listMode) {
        this.context = context;
        this.products = products;
        this.listMode = listMode;
    }

    public abstract void onItemClick(View view, int position);

    public List<EProducts> getList() {
        return products;
    }

    public void setList(List<EProducts> products) {
        this.products = products;
    }

    /**
     * Pauses the image loads of this list's context; Glide resumes them when the screen starts
     * again.
     */
    public void release() {
        Glide.with(context).pauseRequests();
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
        holder.price.setText("");
        Glide.with(context).load(entry.getImageUrl()).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view, holder.getAdapterPosition());
            }
        });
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
