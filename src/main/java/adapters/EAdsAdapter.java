package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;

import java.util.List;

/**
 * The mart home's top ads: image and title per card.
 */
public class EAdsAdapter extends CardAdapter<Eadvertises_detail> {

    public EAdsAdapter(List<Eadvertises_detail> ads, Context context) {
        super(context, ads, false);
    }

    @Override
    protected String getName(Eadvertises_detail entry) {
        return entry.getTitle();
    }

    @Override
    protected String getImageUrl(Eadvertises_detail entry) {
        return entry.getImage_url();
    }
}
