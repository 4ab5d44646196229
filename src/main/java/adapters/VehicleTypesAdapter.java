package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.responsemodels.ServiceItem;

import java.util.ArrayList;

/**
 * The vehicle types of a city, one service name per row.
 */
public class VehicleTypesAdapter extends NameListAdapter<ServiceItem> {

    public VehicleTypesAdapter(Context context, ArrayList<ServiceItem> services) {
        super(context, services);
    }

    @Override
    protected String getName(ServiceItem entry) {
        return entry.getServiceName();
    }
}
