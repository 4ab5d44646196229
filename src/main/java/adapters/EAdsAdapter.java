package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renlaro.rider.mart.Ecommerce_offers;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;

import java.util.List;

/**
 * The mart home's top ads: image and title per card. Tapping an ad opens the offers
 * (Ecommerce_offers with extra "product_id", the ad's product).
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

    @Override
    protected void onCardClick(View view, int position) {
        Intent intent = new Intent(context, Ecommerce_offers.class);
        intent.putExtra("product_id", entries.get(position).getProduct_id());
        context.startActivity(intent);
    }
}
