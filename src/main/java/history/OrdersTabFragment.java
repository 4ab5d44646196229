/*
 * Lists the signed-in user's past mart orders of one delivery type, which the subclass gives
 * through getDeliveryType. Creating the view sets up the RecyclerView with an adapter over the
 * shared orders list and sends one getOrdersHistory request. The Retrofit callback replaces the
 * list contents and calls showOrders, which refreshes the adapter and toggles the empty text. The
 * adapter holds this same list object, so the list is changed in place and never reassigned.
 */
package history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import adapters.OrderHistoryAdapter;
import api.ApiClient2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import session.SessionManager;
import util.AppLog;

/**
 * A history tab that lists the user's past mart orders of one delivery type (getOrdersHistory);
 * a tap on an order opens its details.
 */
public abstract class OrdersTabFragment extends Fragment {
    /**
     * Shared with OrderHistoryAdapter; it must be cleared and filled in place for
     * notifyDataSetChanged to show the new rows.
     */
    private final List<OrderHistory> orders = new ArrayList<>();
    private RecyclerView list;
    private TextView emptyView;

    /** The delivery type this tab lists, as the mart API names it. */
    protected abstract String getDeliveryType();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        list = view.findViewById(R.id.rvHistoryList);
        emptyView = view.findViewById(R.id.tvHistoryEmpty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new OrderHistoryAdapter(orders, getContext()));
        // The request is sent on every view creation, so recreating the tab's view reloads the
        // orders.
        loadOrders();
        return view;
    }

    private void loadOrders() {
        JSONObject json = new JSONObject();
        // If a put fails, the exception is logged and the request still goes out with the keys put
        // before it.
        try {
            json.put("user_id", SessionManager.getUserId());
            json.put("server_token", SessionManager.getSessionToken());
            json.put("delivery_type", getDeliveryType());
        } catch (JSONException e) {
            AppLog.handleException(getClass().getSimpleName(), e);
        }
        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        // enqueue runs the call off the main thread. On Android, Retrofit delivers the callback on
        // the main thread, where the list and views may be touched.
        apiInterface.getOrdersHistory(ApiClient2.makeJSONRequestBody(json)).enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // Clearing first means an unsuccessful reply, a null body, success false or a null
                // order list all end with an empty list and the empty text shown.
                orders.clear();
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                        && response.body().getOrderList() != null) {
                    orders.addAll(response.body().getOrderList());
                }
                showOrders();
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                // A network failure leaves the list as it was but still refreshes, so the empty
                // text shows when nothing was loaded before.
                AppLog.handleException(getClass().getSimpleName(), t);
                showOrders();
            }
        });
    }

    private void showOrders() {
        // The reply can arrive after the fragment is detached; getContext() is then null and the
        // view update is skipped.
        if (list == null || getContext() == null) {
            return;
        }
        list.getAdapter().notifyDataSetChanged();
        // The empty text shows for zero orders and is hidden otherwise.
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
