/*
 * Shows the rating of the store held by the hosting ReviewActivity and how many users rated it,
 * set once when the view is made.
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
import com.renlaro.rider.mart.ReviewActivity;
import com.renlaro.rider.mart.models.datamodels.Store;

import util.AppUtils;

/**
 * The "review" tab of ReviewActivity: the store's rating and how many users rated it, from the activity's store.
 */
public class ReviewFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_review, container, false);
        ReviewActivity activity = (ReviewActivity) getActivity();
        // The rating text comes from AppUtils.formatRating, and the count is shown through
        // String.valueOf. With no activity or store, both labels keep their layout text.
        if (activity != null && activity.store != null) {
            Store store = activity.store;
            ((TextView) view.findViewById(R.id.tvReviewRate)).setText(AppUtils.formatRating(store.getRate()));
            ((TextView) view.findViewById(R.id.tvReviewCount)).setText(String.valueOf(store.getRateCount()));
        }
        return view;
    }
}
