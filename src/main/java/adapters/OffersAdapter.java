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
import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;

import java.util.ArrayList;

/**
 * The e-commerce offers: image, name and price per card.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.CardViewHolder> {
    private final Context context;
    private ArrayList<ecommerce_offers_list> offers;

    public OffersAdapter(Context context, ArrayList<ecommerce_offers_list> offers) {
        this.context = context;
        this.offers = offers;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        ecommerce_offers_list entry = offers.get(position);
        holder.name.setText(entry.getName());
        holder.price.setText(String.valueOf(entry.getPrice()));
        Glide.with(context).load(entry.getImageUrl()).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return offers == null ? 0 : offers.size();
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
