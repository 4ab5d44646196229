package adapters;

import android.content.Context;

import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;

import java.util.List;

/**
 * The "best of brands" strip of a store page: image and title per card.
 */
public class BestOfBrandsAdapter extends CardAdapter<Eadvertises_detail> {

    public BestOfBrandsAdapter(Context context, List<Eadvertises_detail> brands) {
        super(context, brands, false);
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
