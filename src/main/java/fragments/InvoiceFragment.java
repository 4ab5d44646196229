/*
 * Fills the invoice layout of a past order from the response the hosting HistoryDetailActivity
 * already holds in historyResponse; nothing is fetched here. The three prices share one currency
 * prefix and one two-decimal format. When the activity, its response or the payment detail is
 * missing, the layout is returned unfilled.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;

import java.text.DecimalFormat;

/**
 * The "invoice" tab of HistoryDetailActivity: the cart price, the delivery service price and the
 * total the past order was paid with.
 */
public class InvoiceFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history_invoice, container, false);
        HistoryDetailActivity activity = (HistoryDetailActivity) getActivity();
        // All three labels need the payment detail, so the whole block is skipped unless the
        // activity, its response and the payment detail are all present.
        if (activity != null && activity.historyResponse != null
                && activity.historyResponse.getOrderHistoryDetail().getOrderPaymentDetail() != null) {
            OrderHistoryDetailResponse response = activity.historyResponse;
            OrderPayment payment = response.getOrderHistoryDetail().getOrderPaymentDetail();
            // The pattern "0.00" gives two decimals and at least one integer digit: 12.5 becomes
            // "12.50" and 0.456 becomes "0.46".
            DecimalFormat format = new DecimalFormat("0.00");
            // With a currency of "USD" the prefix is "USD ", so the cart label reads "USD 12.50".
            // With no currency the number stands alone, without a leading space.
            String currency = response.getCurrency() == null ? "" : response.getCurrency() + " ";
            ((TextView) view.findViewById(R.id.tvInvoiceCartPrice)).setText(currency + format.format(payment.getTotalCartPrice()));
            ((TextView) view.findViewById(R.id.tvInvoiceServicePrice)).setText(currency + format.format(payment.getTotalServicePrice()));
            ((TextView) view.findViewById(R.id.tvInvoiceTotal)).setText(getString(R.string.text_total) + " " + currency + format.format(payment.getTotal()));
        }
        return view;
    }
}
