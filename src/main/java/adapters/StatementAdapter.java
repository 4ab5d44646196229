/*
 * Shows each MerchantItem of the statement list as a row of three text fields, taken as given from
 * the item's description, date and amount getters. The list is held by reference and read at bind
 * time. The activity only supplies the layout inflater.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

import java.util.ArrayList;

import session.MerchantItem;

/**
 * The lines of the ebirr mini statement: what each transaction was, when, and its amount.
 */
public class StatementAdapter extends RecyclerView.Adapter<StatementAdapter.StatementViewHolder> {
    private final Activity activity;
    private final ArrayList<MerchantItem> items;

    public StatementAdapter(Activity activity, ArrayList<MerchantItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public StatementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_statement, parent, false);
        return new StatementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatementViewHolder holder, int position) {
        // The amount and date are shown as the item already holds them, with no formatting here.
        MerchantItem item = items.get(position);
        holder.description.setText(item.getDescription());
        holder.date.setText(item.getDate());
        holder.amount.setText(item.getAmount());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return items == null ? 0 : items.size();
    }

    static class StatementViewHolder extends RecyclerView.ViewHolder {
        final TextView description, date, amount;

        StatementViewHolder(View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.tvStatementDescription);
            date = itemView.findViewById(R.id.tvStatementDate);
            amount = itemView.findViewById(R.id.tvStatementAmount);
        }
    }
}
