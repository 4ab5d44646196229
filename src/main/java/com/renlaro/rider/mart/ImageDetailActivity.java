/*
 * Full-screen image viewer: the image URLs from the "Images" intent extra are shown in a swipeable
 * pager with a row of bullet dots marking the current page. setupSlider creates the adapter and a
 * page listener once, setDotsCount rebuilds the dots for the list size, and selectDot recolours
 * them as pages change. The close button finishes the activity.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import adapters.ImagePagerAdapter;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.component.AutoScrollViewPager;

import java.util.ArrayList;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<String> imageUrls;
    private ImagePagerAdapter sliderAdapter;
    /**
     * Index of the dot highlighted when the dots are built; nothing here changes it, so the first
     * dot starts highlighted.
     */
    private int currentPage = 0;
    private LinearLayout dotsLayout;
    private TextView[] dotViews;
    private AutoScrollViewPager sliderPager;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_detail);


        imageUrls = new ArrayList<>();

        dotsLayout = findViewById(R.id.llDots);
        sliderPager = (AutoScrollViewPager) findViewById(R.id.vwPagerDetailImages);
        closeButton = findViewById(R.id.imClose);
        closeButton.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            // The extras must carry an "Images" list; addAll throws on a null list.
            imageUrls.addAll(getIntent().getStringArrayListExtra("Images"));
            setupSlider();
        }
    }

    /**
     * On a repeat call only the existing adapter is notified, so no second page listener is added.
     */
    private void setupSlider() {
        setDotsCount(imageUrls.size());

        if (sliderAdapter != null) {
            sliderAdapter.notifyDataSetChanged();
        } else {
            sliderAdapter = new ImagePagerAdapter(ImageDetailActivity.this, imageUrls);
            sliderPager.setAdapter(sliderAdapter);

            sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called repeatedly during a drag with the leftmost visible page, so the dot
                    // is only moved once that page is fully shown.
                    if (positionOffset == 0) {
                        selectDot(dotsLayout, position);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    selectDot(dotsLayout, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

    }


    /**
     * Clears the layout and builds one bullet TextView per page; with zero pages it does nothing
     * and dotViews stays null. The dot at currentPage starts white, while selectDot later uses
     * color_red_dark, e.g. after a swipe to index 2 of 3, dots 0 and 1 are gray and dot 2 is red.
     */
    private void setDotsCount(int pageCount) {

        if (pageCount > 0) {
            dotViews = new TextView[pageCount];

            dotsLayout.removeAllViews();

            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
                dotsLayout.addView(dotViews[i]);
            }

            if (dotViews.length > 0) {
                dotViews[currentPage].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
            }

        }


    }


    // On Selected Item
    private void selectDot(LinearLayout layout, int selectedIndex) {
        if (layout.getChildCount() > 0) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                TextView textView = ((TextView) layout.getChildAt(i));
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
            }
            // getChildAt returns null for an index past the last child, which the check below
            // covers.
            TextView selectedTextView = ((TextView) layout.getChildAt(selectedIndex));
            if (selectedTextView != null) {
                selectedTextView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_red_dark, null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        switch (v.getId()) {
            case R.id.imClose:
                finish();
                break;
        }
    }
}
