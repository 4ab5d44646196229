/*
 * Draws each tip choice as a single text view whose text depends on the tip's type string. One
 * row, fixed when the adapter is built, gets a highlighted background and colour. Because
 * selectedIndex is final and has no setter, moving the highlight takes a new adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;

import java.util.List;

/**
 * The tip choices of an invoice. A "Percentage" tip shows its value with a percent sign, an
 * "Other" tip its name, and any other tip the amount in the given currency. The row at
 * selectedIndex is highlighted; -1 highlights none.
 */
public class TipPaymentAdapter extends RecyclerView.Adapter<TipPaymentAdapter.TipViewHolder> {
    private final Context context;
    private final List<TipPayemnts> tips;
    private final String currency;
    private final int selectedIndex;

    public TipPaymentAdapter(Context context, List<TipPayemnts> tips, String currency, int selectedIndex) {
        this.context = context;
        this.tips = tips;
        this.currency = currency;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tip_payment, parent, false);
        return new TipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, int position) {
        TipPayemnts tip = tips.get(position);
        // Type strings are compared exactly and case-sensitively. Example: a "Percentage" tip of
        // 10 shows "10%", while a tip of any unmatched type and value 5 shows the currency, a
        // space, then 5.
        if ("Percentage".equals(tip.getTipPaymentType())) {
            holder.value.setText(tip.getTipPaymentValue() + "%");
        } else if ("Other".equals(tip.getTipPaymentType())) {
            // For an "Other" tip the type string itself is shown, not a value.
            holder.value.setText(tip.getTipPaymentType());
        } else {
            holder.value.setText(currency + " " + tip.getTipPaymentValue());
        }
        // A row is highlighted only when its position equals selectedIndex, so -1 or any index
        // past the end highlights nothing.
        boolean selected = position == selectedIndex;
        // Background and colour are set in both branches, so a recycled row loses a highlight left
        // from the row it showed before.
        holder.value.setBackground(selected ? ContextCompat.getDrawable(context, R.drawable.textboxbg) : null);
        holder.value.setTextColor(ContextCompat.getColor(context, selected ? R.color.new_green : R.color.btn_secondary_color));
    }

    @Override
    public int getItemCount() {
        return tips == null ? 0 : tips.size();
    }

    static class TipViewHolder extends RecyclerView.ViewHolder {
        final TextView value;

        TipViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.tvTipValue);
        }
    }
}
