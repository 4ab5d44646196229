/*
 * Binds each OrderHistory to a row of item_order_history, showing store name, order number, date
 * and total. Two click targets per row send the same order to different screens through one
 * helper, open. The adapter reads the caller's list as it is and keeps no copy, so the caller must
 * notify it after changing that list.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.ReorderActivity;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The user's past orders. A tap on a row opens its details (HistoryDetailActivity); "Reorder"
 * opens ReorderActivity for the same order. Both get the order's id as "order_id".
 */
public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.HistoryViewHolder> {
    private final List<OrderHistory> orders;
    private final Context context;
    /**
     * Always two decimals, rounded with DecimalFormat's default HALF_EVEN; for example 12.5
     * becomes "12.50" and 3 becomes "3.00".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("0.00");

    public OrderHistoryAdapter(List<OrderHistory> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        final OrderHistory order = orders.get(position);
        holder.storeName.setText(order.getStoreName());
        // The visible number is getUniqueId, while open sends getId, so the shown label and the id
        // passed to the next screen can differ.
        holder.orderNumber.setText(context.getString(R.string.text_order_number) + " #" + order.getUniqueId());
        holder.date.setText(order.getCreatedAt());
        holder.total.setText(context.getString(R.string.text_total) + " " + priceFormat.format(order.getTotal()));
        // Listeners are set again on every bind because holders are recycled. Each lambda captures
        // this bind's final order, so a tap opens the order now shown in the row.
        holder.row.setOnClickListener(v -> open(HistoryDetailActivity.class, order));
        holder.reorder.setOnClickListener(v -> open(ReorderActivity.class, order));
    }

    /**
     * Both screens receive the same single extra, so either one must read "order_id" with the type
     * that getId returns.
     */
    private void open(Class<?> screen, OrderHistory order) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("order_id", order.getId());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return orders == null ? 0 : orders.size();
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final View row;
        final TextView storeName;
        final TextView orderNumber;
        final TextView date;
        final TextView total;
        final TextView reorder;

        /**
         * These ids must exist in item_order_history; findViewById returns null for a missing id,
         * and binding would then fail.
         */
        HistoryViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.llOrderHistory);
            storeName = itemView.findViewById(R.id.tvHistoryStoreName);
            orderNumber = itemView.findViewById(R.id.tvHistoryOrderNumber);
            date = itemView.findViewById(R.id.tvHistoryDate);
            total = itemView.findViewById(R.id.tvHistoryTotal);
            reorder = itemView.findViewById(R.id.tvHistoryReorder);
        }
    }
}
