/*
 * Shows the product description held in the hosting ViewProductDetailActivity's detail field,
 * rendered from HTML markup into styled text.
 */
package fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.ViewProductDetailActivity;

/**
 * The "product description" tab of ViewProductDetailActivity: the activity's detail text, which
 * may hold HTML markup.
 */
public class ProductDescriptionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_description, container, false);
        TextView descriptionText = view.findViewById(R.id.tvProductDescription);
        ViewProductDetailActivity activity = (ViewProductDetailActivity) getActivity();
        // Html.fromHtml turns tags such as <b> into styled spans, so the view shows the formatting
        // rather than the raw tags. With no detail, the text view keeps its layout text.
        if (activity != null && activity.detail != null) {
            descriptionText.setText(Html.fromHtml(activity.detail));
        }
        return view;
    }
}
