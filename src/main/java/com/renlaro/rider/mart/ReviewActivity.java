/*
 * Hosts an overview page and a review page as swipeable tabs, and reads a store passed in the
 * launch intent into the public store field. The pager adapter receives both fragments with their
 * titles, and setupWithViewPager then builds the tabs from those titles.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.google.android.material.tabs.TabLayout;

import adapters.ProductPagerAdapter;

import fragments.OverviewFragment;
import fragments.ReviewFragment;

public class ReviewActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public Store store;
    private ProductPagerAdapter pagerAdapter;

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        initToolbar();
        findViews();
        setTabListener();
        setupTabs();
        readStoreFromIntent();
    }

    protected void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.reviewTabsLayout);
        viewPager = (ViewPager) findViewById(R.id.reviewViewpager);
    }

    protected void setTabListener() {
        // All three callbacks are empty, so this listener adds no behaviour beyond the pager
        // binding.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabs() {
        pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
        // Pages appear in the order they are added: the overview first, then the reviews.
        pagerAdapter.addFragment(new OverviewFragment(), getResources().getString(R.string.text_over_view));
        pagerAdapter.addFragment(new ReviewFragment(), getResources().getString(R.string.text_review));

        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so that the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onConnectivityChanged(boolean value) {
        if (value) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String tag, int value) {

    }

    @Override
    public void onLocationChanged(boolean value) {
        if (value) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void readStoreFromIntent() {
        if (getIntent().getExtras() != null) {
            // Read under the key STORE_DETAIL; without extras, store stays null.
            store = getIntent().getExtras().getParcelable("STORE_DETAIL");
        }
    }
}
