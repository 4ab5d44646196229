/*
 * Shows one product on two swipeable tabs, detail and description, backed by a pager adapter and
 * linked to a tab strip. onCreate finds the views, builds the pager and fills the toolbar. It then
 * copies the intent extras productName, detail and itemAttributes into the title and into public
 * fields. If an extra is missing, the matching field is null.
 */
package com.renlaro.rider.mart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import adapters.ProductPagerAdapter;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import fragments.ProductDescriptionFragment;
import fragments.ProductDetailFragment;

public class ViewProductDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProductDetailFragment productDetailFragment;
    private ProductDescriptionFragment descriptionFragment;

    /**
     * Built once in setupViewPager. Positions 0 and 1 follow the order of the addFragment calls,
     * and the casts below depend on that order.
     */
    public ProductPagerAdapter pagerAdapter;

    public ArrayList<ItemAttributes> itemAttributes;

    public String detail;

    private void setupViewPager(ViewPager viewPager) {
        // The null check keeps repeat calls from adding the two fragments a second time or
        // attaching another tab listener.
        if (pagerAdapter == null) {
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addFragment(new ProductDetailFragment(),
                    getString(R.string.text_product_detail));
            pagerAdapter.addFragment(new ProductDescriptionFragment(),
                    getString(R.string.text_product_description));

            viewPager.setAdapter(pagerAdapter);
            // Linking the tabs to the pager takes the tab titles from the strings passed to
            // addFragment.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int pos = tab.getPosition();
                    switch (pos) {
                        case 0:
                            ProductDetailFragment fragment =
                                    (ProductDetailFragment) pagerAdapter.getItem(pos);
                            break;
                        case 1:
                            ProductDescriptionFragment fragment1 =
                                    (ProductDescriptionFragment) pagerAdapter.getItem(pos);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });
        }

        // The two fragment fields are refreshed from the adapter on every call, even when the
        // adapter already existed.
        productDetailFragment = (ProductDetailFragment) pagerAdapter.getItem(0);
        descriptionFragment = (ProductDescriptionFragment) pagerAdapter.getItem(1);
    }

    @Override
    protected void onBackNavigation() {
        // Runs the default back behaviour first, then sets a slide-in-left and slide-out-right
        // transition for the screen change.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onLocationChanged(boolean isEnabled) {
        if (isEnabled) {
            hideLocationDialog();
        } else showLocationDialog();

    }

    protected void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.loginTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.loginViewpager);

    }

    @Override
    public void onStatusMessage(String msg, int errorCode) {

    }

    @Override
    public void onPermissionStateChanged(boolean isEnabled) {
        if (isEnabled) {
            hideLocationDialog();
        } else showLocationDialog();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_product_detail);
        // Must come before setupViewPager, because that method uses tabLayout and the viewPager
        // passed in.
        initViews();
        setupViewPager(viewPager);
        initToolbar();
        // initToolbar must run first so that these toolbar views exist. The title is filled in
        // below even though it is hidden here.
        toolbarActionView.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.GONE);

        Intent intent = getIntent();
        toolbarTitle.setText(intent.getStringExtra("productName"));
        detail = intent.getStringExtra("detail");

        // Null if the intent carries no "itemAttributes" list.
        itemAttributes = intent.getParcelableArrayListExtra("itemAttributes");


    }


}
