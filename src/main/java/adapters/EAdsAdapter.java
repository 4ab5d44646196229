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
 * The mart home's top ads: image and title per card.
 */
public class EAdsAdapter extends RecyclerView.Adapter<EAdsAdapter.CardViewHolder> {
    private final Context context;
    private List<Eadvertises_detail> ads;

    public EAdsAdapter(List<Eadvertises_detail> ads, Context context) {
        this.context = context;
        this.ads = ads;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        Eadvertises_detail entry = ads.get(position);
        holder.name.setText(entry.getTitle());
        holder.price.setText("");
        Glide.with(context).load(entry.getImage_url()).centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return ads == null ? 0 : ads.size();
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
