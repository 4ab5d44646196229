/*
 * Fills the store overview layout from the store the hosting ReviewActivity holds, read once when
 * the view is made. With no activity or store, the layout stays as inflated. The picture loads
 * through Glide, and the text fields are set directly from the store's getters.
 */
package fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.ReviewActivity;
import com.renlaro.rider.mart.models.datamodels.Store;

/**
 * The "overview" tab of ReviewActivity: the store's picture, name, address, phone, delivery time and the
 * products it is known for, from the activity's store.
 */
public class OverviewFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_overview, container, false);
        ReviewActivity activity = (ReviewActivity) getActivity();
        if (activity != null && activity.store != null) {
            Store store = activity.store;
            // Glide loads the picture asynchronously, tied to this fragment's lifecycle, and shows
            // ic_no_image while it loads.
            Glide.with(this).load(store.getImageUrl()).placeholder(R.drawable.ic_no_image).into((ImageView) view.findViewById(R.id.ivOverviewStore));
            ((TextView) view.findViewById(R.id.tvOverviewName)).setText(store.getName());
            ((TextView) view.findViewById(R.id.tvOverviewAddress)).setText(store.getAddress());
            ((TextView) view.findViewById(R.id.tvOverviewPhone)).setText(store.getPhone());
            ((TextView) view.findViewById(R.id.tvOverviewDeliveryTime)).setText(store.getDeliveryTime() + " min");
            // Tags are joined with a comma and a space, so ["pizza", "burger"] shows as "pizza,
            // burger". Without tags, the label keeps its layout text.
            if (store.getFamousProductsTags() != null) {
                ((TextView) view.findViewById(R.id.tvOverviewTags)).setText(TextUtils.join(", ", store.getFamousProductsTags()));
            }
        }
        return view;
    }
}
