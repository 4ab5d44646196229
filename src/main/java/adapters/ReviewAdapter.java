/*
 * Binds each Reviews entry to a row with a RatingBar and two texts. getItemCount caps the rows at
 * maxRows when that is positive, so reviews past the cap are never bound.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Reviews;

import java.util.ArrayList;

/**
 * The written reviews of an item: rate as stars, date and text per row. The first maxRows rows are
 * shown (0 shows all).
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    private final Context context;
    private final ArrayList<Reviews> reviews;
    private final int maxRows;

    public ReviewAdapter(Context context, ArrayList<Reviews> reviews, int maxRows) {
        this.context = context;
        this.reviews = reviews;
        this.maxRows = maxRows;
    }

    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_review, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, int position) {
        Reviews review = reviews.get(position);
        // The rate is a string, trimmed and then parsed; " 4.5 " gives 4.5. Text that isn't a
        // number throws NumberFormatException.
        holder.rate.setRating(Float.parseFloat(review.getReviewRate().trim()));
        holder.date.setText(review.getReviewDate());
        holder.info.setText(review.getReviewInfo());
    }

    @Override
    public int getItemCount() {
        int count = reviews == null ? 0 : reviews.size();
        // Example: 10 reviews with maxRows 3 show 3 rows; with maxRows 0 or below, all 10 are
        // shown.
        return maxRows > 0 ? Math.min(maxRows, count) : count;
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final RatingBar rate;
        final TextView date;
        final TextView info;

        ReviewViewHolder(View itemView) {
            super(itemView);
            rate = itemView.findViewById(R.id.rbReviewRate);
            date = itemView.findViewById(R.id.tvReviewDate);
            info = itemView.findViewById(R.id.tvReviewInfo);
        }
    }
}
