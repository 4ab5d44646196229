/*
 * Builds one ViewPager page per ad, on demand. instantiateItem inflates the page, starts a Glide
 * image load, adds the page to the container and returns the page view as its key.
 * isViewFromObject compares against that key, and destroyItem removes it from the container.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Ads;

import java.util.List;

/**
 * One page per advertisement, showing its picture.
 */
public class AdsPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Ads> ads;

    public AdsPagerAdapter(Context context, List<Ads> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A plain identity check is enough, because instantiateItem returns the page view itself
        // as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_ads_pager, container, false);
        ImageView image = page.findViewById(R.id.ivAdImage);
        // The no-image drawable shows while the picture loads, and also when the load fails.
        Glide.with(context).load(ads.get(position).getImageUrl()).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).into(image);
        // The page is added here because it was inflated without being attached, and a
        // PagerAdapter has to add its own pages.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view, so it is cast back and removed from the container.
        container.removeView((View) object);
    }
}
