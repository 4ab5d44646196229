/*
 * Builds the attribute list of the product detail tab when the view is made. Each entry of the
 * hosting activity's itemAttributes becomes one inflated row, added to llAttributes in list order.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.ViewProductDetailActivity;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;

/**
 * The "product detail" tab of ViewProductDetailActivity: one row per item attribute, its name and
 * its value, from the activity's itemAttributes.
 */
public class ProductDetailFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        LinearLayout attributesLayout = view.findViewById(R.id.llAttributes);
        ViewProductDetailActivity activity = (ViewProductDetailActivity) getActivity();
        // A null list or a missing activity adds no rows, and neither does an empty list.
        if (activity != null && activity.itemAttributes != null) {
            for (ItemAttributes attribute : activity.itemAttributes) {
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params without adding it. The addView call below attaches it, so each row
                // is added once.
                View row = inflater.inflate(R.layout.item_attribute, attributesLayout, false);
                ((TextView) row.findViewById(R.id.tvAttributeName)).setText(attribute.getName());
                ((TextView) row.findViewById(R.id.tvAttributeValue)).setText(attribute.getValue());
                attributesLayout.addView(row);
            }
        }
        return view;
    }
}
