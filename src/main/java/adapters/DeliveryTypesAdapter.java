package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Delivery_types;

import java.util.ArrayList;

/**
 * The kinds of parcel a courier order can carry, one name per row; the selected one is checked.
 */
public class DeliveryTypesAdapter extends NameListAdapter<Delivery_types> {

    public DeliveryTypesAdapter(Context context, ArrayList<Delivery_types> deliveryTypes) {
        super(context, deliveryTypes);
    }

    @Override
    protected String getName(Delivery_types entry) {
        return entry.getDeliveries_name();
    }

    @Override
    protected boolean isChecked(Delivery_types entry) {
        return entry.isIs_selected();
    }
}
