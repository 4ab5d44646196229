package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.HistoryDetailActivity;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;

import adapters.OrderStoresAdapter;

/**
 * The "cart" tab of HistoryDetailActivity: the stores and items of the past order, from the
 * activity's historyResponse.
 */
public class CartFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history_cart, container, false);
        RecyclerView cartList = view.findViewById(R.id.rcvHistoryCart);
        cartList.setLayoutManager(new LinearLayoutManager(getContext()));
        HistoryDetailActivity activity = (HistoryDetailActivity) getActivity();
        if (activity != null && activity.historyResponse != null) {
            OrderHistoryDetailResponse response = activity.historyResponse;
            cartList.setAdapter(new OrderStoresAdapter(getContext(),
                    response.getOrderHistoryDetail().getCartDetail().getStores(), response.getCurrency(), true));
        }
        return view;
    }
}
