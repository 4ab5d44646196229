/*
 * Binds Invoice entries to rows of title, detail and price. The detail line is hidden whenever its
 * text is null or empty, so the row shrinks to title and price.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Invoice;

import java.util.List;

/**
 * The rows of an order invoice: a title, an optional detail line and the amount.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    private final List<Invoice> invoices;

    public InvoiceAdapter(List<Invoice> invoices) {
        this.invoices = invoices;
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the RecyclerView's own context, which is why the adapter needs no Context
        // of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        Invoice invoice = invoices.get(position);
        holder.title.setText(invoice.getTitle());
        holder.subTitle.setText(invoice.getSubTitle());
        // Visibility is set in both cases because a recycled row may have had its detail hidden or
        // shown by an earlier invoice; null or an empty string gives GONE, which also frees the
        // line's space.
        holder.subTitle.setVisibility(invoice.getSubTitle() == null || invoice.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.price.setText(invoice.getPrice());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return invoices == null ? 0 : invoices.size();
    }

    static class InvoiceViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;
        final TextView price;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvInvoiceTitle);
            subTitle = itemView.findViewById(R.id.tvInvoiceSubTitle);
            price = itemView.findViewById(R.id.tvInvoicePrice);
        }
    }
}
