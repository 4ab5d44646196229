/*
 * Builds ViewPager pages on demand: instantiateItem inflates the layout, starts a Glide load for
 * the URL at that position, adds the page to the container and returns the page itself as its key.
 * isViewFromObject and destroyItem depend on that key being the view. The two-argument constructor
 * uses item_image with full-image opening off.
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
import com.renlaro.rider.mart.ProductSpecificationActivity;

import java.util.List;

/**
 * Pages of a product's image pager, one image per URL, each inflated from the given layout (which
 * holds an ImageView ivPagerImage). When openFullImage is set, tapping a page of
 * ProductSpecificationActivity's pager opens that image in its full-screen dialog.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> imageUrls;
    private final int layoutRes;
    private final boolean openFullImage;

    public ImagePagerAdapter(Context context, List<String> imageUrls) {
        this(context, imageUrls, R.layout.item_image, false);
    }

    public ImagePagerAdapter(Context context, List<String> imageUrls, int layoutRes, boolean openFullImage) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.layoutRes = layoutRes;
        this.openFullImage = openFullImage;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflates without attaching so the page can be set up before it is added below.
        View page = LayoutInflater.from(context).inflate(layoutRes, container, false);
        ImageView imageView = page.findViewById(R.id.ivPagerImage);
        Glide.with(context).load(imageUrls.get(position)).into(imageView);
        // Both checks are needed: the cast below is valid only when the context really is that
        // activity, so pages in any other host get no click handler.
        if (openFullImage && context instanceof ProductSpecificationActivity) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductSpecificationActivity) context).showImageDialog(position);
                }
            });
        }
        // PagerAdapter expects instantiateItem to add the page to the container itself.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that was returned as this position's key; the cast holds because every
        // key is a View.
        container.removeView((View) object);
    }
}
