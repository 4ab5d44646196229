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
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;

import java.util.List;

/**
 * The "best of brands" strip of a store page: image and title per card.
 */
public class BestOfBrandsAdapter extends RecyclerView.Adapter<BestOfBrandsAdapter.CardViewHolder> {
    private final Context context;
    private List<Eadvertises_detail> brands;

    public BestOfBrandsAdapter(Context context, List<Eadvertises_detail> brands) {
        this.context = context;
        this.brands = brands;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        Eadvertises_detail entry = brands.get(position);
        holder.name.setText(entry.getTitle());
        holder.price.setText("");
        Glide.with(context).load(entry.getImage_url()).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return brands == null ? 0 : brands.size();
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
