/*
 * A base class for card lists. Subclasses supply the name and image URL of each entry, and may
 * override the second line and the tap handler. This class inflates item_mart_product, sets its
 * orientation from the horizontal flag and binds each entry. Subclasses can replace the protected
 * list, and the rows follow it only after the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;

import java.util.List;

/**
 * A list of cards (R.layout.item_mart_product): image, name and a second line (a price, a count).
 * A horizontal card puts the texts beside the image. A tap on a card is handed to onCardClick.
 */
public abstract class CardAdapter<T> extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    protected final Context context;
    protected List<T> entries;
    /**
     * Fixed when the adapter is built, so every card in one list has the same layout direction.
     */
    private final boolean horizontal;

    protected CardAdapter(Context context, List<T> entries, boolean horizontal) {
        this.context = context;
        this.entries = entries;
        this.horizontal = horizontal;
    }

    protected abstract String getName(T entry);

    protected abstract String getImageUrl(T entry);

    /**
     * By default the second line is empty, so cards that have no price or count show nothing
     * there.
     */
    protected String getSecondLine(T entry) {
        return "";
    }

    /**
     * By default this does nothing, so taps have no effect unless a subclass overrides it.
     */
    protected void onCardClick(View view, int position) {
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of the layout is cast to LinearLayout so that its orientation can be set.
        // Horizontal places the texts beside the image.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mart_product, parent, false);
        ((LinearLayout) view).setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CardViewHolder holder, int position) {
        T entry = entries.get(position);
        holder.name.setText(getName(entry));
        holder.secondLine.setText(getSecondLine(entry));
        // centerCrop fills the image view and crops the overflow. The new load replaces any
        // earlier load on a recycled view.
        Glide.with(context).load(getImageUrl(entry)).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays correct after rows move.
                onCardClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return entries == null ? 0 : entries.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView secondLine;

        CardViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivProductImage);
            name = itemView.findViewById(R.id.tvProductName);
            secondLine = itemView.findViewById(R.id.tvProductPrice);
        }
    }
}
