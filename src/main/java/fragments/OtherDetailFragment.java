/*
 * Fills the other-details layout of a past order from the HistoryDetailActivity's historyResponse,
 * read once when the view is made. Order number, date and receiver come straight from the order
 * detail, and the store name comes from the response. The delivery address and the pickup label
 * need the cart detail and are set only when that part is present; otherwise those labels keep the
 * layout's own text.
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
import com.renlaro.rider.mart.models.datamodels.OrderHistoryDetail;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;

/**
 * The "other details" tab of HistoryDetailActivity: store, order number and date, the delivery
 * address and the receiver of the past order.
 */
public class OtherDetailFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history_other, container, false);
        HistoryDetailActivity activity = (HistoryDetailActivity) getActivity();
        // With no activity or no response, nothing is set and the inflated layout is returned as
        // is.
        if (activity != null && activity.historyResponse != null) {
            OrderHistoryDetailResponse response = activity.historyResponse;
            OrderHistoryDetail detail = response.getOrderHistoryDetail();
            // The store may be absent from the response; the name label then keeps what the layout
            // gives it.
            if (response.getStore() != null) {
                ((TextView) view.findViewById(R.id.tvOtherStoreName)).setText(response.getStore().getName());
            }
            ((TextView) view.findViewById(R.id.tvOtherOrderNumber)).setText(getString(R.string.text_order_number) + " #" + detail.getUniqueId());
            ((TextView) view.findViewById(R.id.tvOtherOrderDate)).setText(detail.getCreatedAt());
            // The destination is nested under the cart detail, so both levels are checked before
            // the address is read.
            if (detail.getCartDetail() != null && detail.getCartDetail().getDestination() != null) {
                ((TextView) view.findViewById(R.id.tvOtherDeliveryAddress)).setText(detail.getCartDetail().getDestination().getAddress());
            }
            // The pickup label shows the name of the first store in the cart, and only when the
            // cart lists at least one store; any later stores are not shown.
            if (detail.getCartDetail() != null && detail.getCartDetail().getStores() != null
                    && !detail.getCartDetail().getStores().isEmpty()) {
                ((TextView) view.findViewById(R.id.tvOtherPickupAddress)).setText(detail.getCartDetail().getStores().get(0).getName());
            }
            ((TextView) view.findViewById(R.id.tvOtherReceiverName)).setText(detail.getDeliveryUserName());
            ((TextView) view.findViewById(R.id.tvOtherReceiverPhone)).setText(detail.getDeliveryUserPhone());
        }
        return view;
    }
}
