/*
 * Binds notifications to rows that show a title and a date line. The list is shared with the
 * caller, so the rows change only after that list is updated and the adapter notified.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.NotificationItem;

/**
 * The rider's notifications, title and date on each row. Taps are caught by the screen's
 * RecyclerItemTouchListener.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder> {
    private final Context context;
    private final ArrayList<NotificationItem> notifications;

    public NotificationsAdapter(Context context, ArrayList<NotificationItem> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        NotificationItem notification = notifications.get(position);
        holder.titleText.setText(notification.getTitle());
        // The date and the time are joined with one space. String concatenation turns a null part
        // into the text "null", so a date "D" with a null time shows "D null".
        holder.dateText.setText(notification.getDate() + " " + notification.getTime());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the two text views once per inflation.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView dateText;

        NotificationViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvNotificationTitle);
            dateText = itemView.findViewById(R.id.tvNotificationDate);
        }
    }
}
