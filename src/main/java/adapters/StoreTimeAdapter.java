/*
 * Shows one row per StoreTime in list order. Each row names the weekday in the device's locale
 * through DateFormatSymbols and describes that day's hours. The layout inflater comes from the
 * parent view's context, so the adapter needs no context of its own.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.StoreTime;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * A store's opening hours, one row per day: the day's name, then "open - close", "24 hours" when
 * the store is open all day, or "Closed".
 */
public class StoreTimeAdapter extends RecyclerView.Adapter<StoreTimeAdapter.StoreTimeViewHolder> {
    private final List<StoreTime> storeTimes;

    public StoreTimeAdapter(List<StoreTime> storeTimes) {
        this.storeTimes = storeTimes;
    }

    @NonNull
    @Override
    public StoreTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoreTimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StoreTimeViewHolder holder, int position) {
        // The modulo wraps the day number onto a week: day 0 becomes index 1, day 6 becomes index
        // 7, and day 7 wraps back to index 1.
        StoreTime storeTime = storeTimes.get(position);
        // DateFormatSymbols counts the days from 1 (Sunday); StoreTime counts from 0.
        holder.day.setText(new DateFormatSymbols().getWeekdays()[storeTime.getDay() % 7 + 1]);
        // The closed check comes first, so a day marked closed shows "Closed" even if its
        // full-time flag is set. The open and close times are shown as the model holds them.
        if (!storeTime.isStoreOpen()) {
            holder.time.setText(R.string.text_store_closed);
        } else if (storeTime.isStoreOpenFullTime()) {
            holder.time.setText(R.string.text_open_24_hours);
        } else {
            holder.time.setText(storeTime.getStoreOpenTime() + " - " + storeTime.getStoreCloseTime());
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return storeTimes == null ? 0 : storeTimes.size();
    }

    static class StoreTimeViewHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView time;

        StoreTimeViewHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(R.id.tvStoreDay);
            time = itemView.findViewById(R.id.tvStoreDayTime);
        }
    }
}
