/*
 * Binds a list of Order objects to rows showing the store image and name, a labelled order number,
 * a status message and the creation time. The message comes from statusText, given the larger of
 * the order's store status and delivery status, so whichever code is higher decides what is shown.
 * Glide loads the store image, with a fallback drawable while loading and on failure.
 */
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
import com.renlaro.rider.mart.models.datamodels.Order;

import java.util.List;

/**
 * The user's orders that are still open: store, order number, status and time. The screen
 * handles taps on the rows.
 */
public class CurrentOrderAdapter extends RecyclerView.Adapter<CurrentOrderAdapter.OrderViewHolder> {
    private final Context context;
    private final List<Order> orders;

    public CurrentOrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_current_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        Order order = orders.get(position);
        holder.storeName.setText(order.getStoreName());
        // For a unique id of 1042 the row reads the localized label followed by " #1042".
        holder.orderNumber.setText(context.getString(R.string.text_order_number) + " #" + order.getUniqueId());
        // Math.max keeps the higher of the two codes: order status 5 with delivery status 9 gives
        // 9, the courier-assigned message.
        holder.status.setText(statusText(Math.max(order.getOrderStatus(), order.getDeliveryStatus())));
        holder.date.setText(order.getCreatedAt());
        // The same no-image drawable is shown while the load runs and after a failed or missing
        // URL.
        Glide.with(context).load(order.getStoreImage()).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(holder.storeImage);
    }

    /**
     * Maps a status code to a message: 1, 3, 5 and 7 are store stages and 25 is completion; any
     * other code of 9 or more, such as 9 or 11, gets the courier-assigned text, and unlisted codes
     * below 9, such as 0 or 2, give an empty string.
     */
    private String statusText(int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.msg_wait_for_accept_order_by_store);
            case 3:
                return context.getString(R.string.msg_store_accepted);
            case 5:
                return context.getString(R.string.msg_store_prepare_order);
            case 7:
                return context.getString(R.string.msg_store_ready_order);
            case 25:
                return context.getString(R.string.text_courier_has_complete_order);
            default:
                return status >= 9 ? context.getString(R.string.text_courier_has_beed_assigned) : "";
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return orders == null ? 0 : orders.size();
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        final ImageView storeImage;
        final TextView storeName;
        final TextView orderNumber;
        final TextView status;
        final TextView date;

        OrderViewHolder(View itemView) {
            super(itemView);
            storeImage = itemView.findViewById(R.id.ivCurrentOrderStore);
            storeName = itemView.findViewById(R.id.tvCurrentOrderStore);
            orderNumber = itemView.findViewById(R.id.tvCurrentOrderNumber);
            status = itemView.findViewById(R.id.tvCurrentOrderStatus);
            date = itemView.findViewById(R.id.tvCurrentOrderDate);
        }
    }
}
