package fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.AddressParser;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.mart.FeedbackActivity;
import com.renlaro.rider.mart.OrderCompleteActivity;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;

/**
 * Shown by OrderCompleteActivity when an order is complete: who delivered it (or which store
 * made it) and a rating bar. Choosing a rating opens FeedbackActivity with the order id, the
 * rating and, when the activity has one, the store to rate; a rating sent there closes the
 * screen. "Done" leaves without rating.
 */
public class FeedbackFragment extends Fragment {
    private static final int REQUEST_FEEDBACK = 41;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        if (requireActivity() instanceof MainDrawerActivity) {
            return bindTripFeedback(view, (MainDrawerActivity) requireActivity());
        }
        final OrderCompleteActivity activity = (OrderCompleteActivity) requireActivity();
        ImageView image = view.findViewById(R.id.ivFeedbackImage);
        TextView name = view.findViewById(R.id.tvFeedbackName);
        TextView message = view.findViewById(R.id.tvFeedbackMessage);
        RatingBar ratingBar = view.findViewById(R.id.ratingBarOrderFeedback);

        message.setText(getString(R.string.text_courier_has_complete_order));
        if (activity.storeDetail != null) {
            name.setText(activity.storeDetail.getName());
            Glide.with(this).load(activity.storeDetail.getImageUrl()).placeholder(R.drawable.ic_no_image).into(image);
        } else if (activity.orderResponse != null) {
            name.setText(activity.orderResponse.getProviderFirstName());
            Glide.with(this).load(activity.orderResponse.getProviderImage()).placeholder(R.drawable.ic_no_image).into(image);
        }

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser || rating <= 0) {
                return;
            }
            Intent intent = new Intent(activity, FeedbackActivity.class);
            intent.putExtra("order_id", activity.orderId);
            intent.putExtra("rating", rating);
            if (activity.storeDetail != null) {
                intent.putExtra("selected_store", activity.storeDetail);
            }
            startActivityForResult(intent, REQUEST_FEEDBACK);
        });
        view.findViewById(R.id.btnFeedbackDone).setOnClickListener(v -> activity.onBackPressed());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FEEDBACK && resultCode == Activity.RESULT_OK && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * In MainDrawerActivity, once a ride is completed: the driver of the trip and a rating bar. A
     * rating is sent for the trip (usergiverating, 20); once sent, or with "Done", the map comes
     * back.
     */
    private View bindTripFeedback(View view, final MainDrawerActivity activity) {
        ImageView image = view.findViewById(R.id.ivFeedbackImage);
        TextView name = view.findViewById(R.id.tvFeedbackName);
        RatingBar ratingBar = view.findViewById(R.id.ratingBarOrderFeedback);
        name.setText(SessionManager.getProviderName());
        Glide.with(this).load(SessionManager.getProviderPicture()).placeholder(R.drawable.ic_no_image).into(image);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser || rating <= 0) {
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.accumulate("user_id", SessionManager.getUserId());
                params.accumulate("trip_id", SessionManager.getTripId());
                params.accumulate("review", "");
                params.accumulate("rating", rating);
                params.accumulate("token", SessionManager.getSessionToken());
                new ApiRequest(activity, "https://api.ride-service.example/usergiverating", params, 20, (response, requestCode) -> {
                    AppUtils.removeProgressDialog();
                    if (AddressParser.isSuccess(response, requestCode)) {
                        AppUtils.showToast(getString(R.string.text_succesfully_rated), activity);
                        activity.showMapFragmentAnimated();
                    }
                }, "POST");
                AppUtils.showProgressDialog(activity, getString(R.string.msg_waiting_for_ratting), false, null);
            } catch (JSONException e) {
                AppLog.handleException("FeedbackFragment", e);
            }
        });
        view.findViewById(R.id.btnFeedbackDone).setOnClickListener(v -> activity.showMapFragmentAnimated());
        return view;
    }
}
