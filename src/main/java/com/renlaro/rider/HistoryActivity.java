/*
 * Shows the rider's order history as four swipeable pages (taxi, food, service, delivery), each
 * paired with a tab in a TabLayout. onCreate builds the fragments, hands them to a pager adapter,
 * and links the tab strip to the pager. Each tab then gets a custom view, and those views come
 * from one inflated layout. A tab-selection listener marks the active tab by swapping drawables
 * and text colours. A non-empty "from" intent extra opens the screen on the delivery tab. The
 * network, loading and back callbacks forward to helpers inherited from BaseActivity.
 */
package com.renlaro.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import taxi.TaxiFragment;

import history.DeliveryFragment;
import history.FoodFragment;
import history.ServiceFragment;

import adapters.ProductPagerAdapter;

public class HistoryActivity extends BaseActivity
{


    /**
     * Created in onCreate before setupPager reads them. The order in which setupPager adds them
     * fixes the tab positions: 0 taxi, 1 food, 2 service, 3 delivery. The index-based code in
     * onCreate and in the tab listener depends on that order.
     */
    public TaxiFragment taxiFragment;
    public FoodFragment foodFragment;
    public ServiceFragment serviceFragment;
    public DeliveryFragment deliveryFragment;


    private TabLayout tabLayout;
    private String activityTag = "EarningActivity";
    public ViewPager viewPager;

    /**
     * Registers each page with its localized title. tabLayout.setupWithViewPager later builds one
     * tab per page from this adapter, so this must run before the tabs are linked.
     */
    private void setupPager(ViewPager viewPager)
    {
        ProductPagerAdapter adapter = new ProductPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(taxiFragment, getString(R.string.text_service_taxi));
        adapter.addFragment(foodFragment, getString(R.string.text_service_food));
        adapter.addFragment(serviceFragment, getString(R.string.text_service_service));
        adapter.addFragment(deliveryFragment, getString(R.string.text_service_delivery));
        viewPager.setAdapter(adapter);
    }



    /**
     * Maps the loading flag onto BaseActivity's showLoading or hideLoading.
     */
    @Override
    public void setLoading(boolean loading)
    {
        if (loading)
            showLoading();
        else
            hideLoading();

    }

    /**
     * Empty replies return at once. A non-empty reply is also ignored, because the method does
     * nothing after the check.
     */
    @Override
    public void onResponse(String response, int requestId)
    {
        if (TextUtils.isEmpty(response))
            return;


    }

    /**
     * Maps the block flag onto BaseActivity's showProgressView or hideProgressView.
     */
    @Override
    public void setProgressVisible(boolean block)
    {
        if (block)
            showProgressView();
        else
            hideProgressView();
    }

    /**
     * reload and resetState both end in the same inherited reloadScreen call.
     */
    @Override
    public void reload()
    {
        reloadScreen();
    }

    @Override
    public void resetState()
    {
        reloadScreen();
    }

    /**
     * Toolbar back navigation goes through onBackPressed, so it plays the same exit animation.
     */
    @Override
    public void onBackNavigation()
    {
        onBackPressed();
    }

    /**
     * The transition is set after super so it applies to the finish that super.onBackPressed
     * triggers.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }


    @Override
    public void onClick(View view)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initToolbar();

        taxiFragment = new TaxiFragment();
        serviceFragment = new ServiceFragment();
        foodFragment = new FoodFragment();
        deliveryFragment = new DeliveryFragment();

        // One inflated layout holds the view for every tab. Each part is found by id and attached
        // to a tab as its custom view further down.
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customTabIndicatorView1 = inflater.inflate(R.layout.customtablayout, null, false);


        final LinearLayout tab1 = (LinearLayout)customTabIndicatorView1.findViewById(R.id.ll);
        final LinearLayout tab2 = (LinearLayout)customTabIndicatorView1.findViewById(R.id.ll2);
        final LinearLayout tab3 = (LinearLayout)customTabIndicatorView1.findViewById(R.id.ll3);
        final LinearLayout tab5 = (LinearLayout)customTabIndicatorView1.findViewById(R.id.ll5);

        final TextView tv1 = (TextView) customTabIndicatorView1.findViewById(R.id.tvtab1);
        final TextView tv2 = (TextView) customTabIndicatorView1.findViewById(R.id.tvtab2);
        final TextView tv3 = (TextView) customTabIndicatorView1.findViewById(R.id.tvtab3);
        final TextView tv5 = (TextView) customTabIndicatorView1.findViewById(R.id.tvtab5);



        // setupPager must run before setupWithViewPager so the tab strip finds four pages and
        // getTabAt(0..3) return tabs.
        viewPager = (ViewPager) findViewById(R.id.historyPager);
        setupPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.histortyTabs);
        tabLayout.setTabRippleColor(null);
        tabLayout.setupWithViewPager(viewPager);

        // The intent extra chooses the starting tab.
        Intent intent=getIntent();

        try
        {
            // getStringExtra returns null when "from" is absent. length() then throws
            // NullPointerException, the empty catch swallows it, and the screen opens on tab 0. An
            // empty string fails the test the same way. Any non-empty value opens on the delivery
            // tab at index 3. The tab listener is not attached yet, so the selected look is
            // applied by hand here.
            if (intent.getStringExtra("from").length() > 0)
            {
                tabLayout.getTabAt(3).setCustomView(tab5).select();

                tab1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                tab2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                tab3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                tab5.setBackground(getResources().getDrawable(R.drawable.round_green_food));

                tv1.setTextColor(getResources().getColor(R.color.blackColor));
                tv2.setTextColor(getResources().getColor(R.color.blackColor));
                tv3.setTextColor(getResources().getColor(R.color.blackColor));
                tv5.setTextColor(getResources().getColor(R.color.whiteColor));
            }
        }
        catch (NullPointerException e)
        {
        }

        // Custom views are attached after the possible preselection. Tab 3 receives tab5 again,
        // which keeps the same view in place.
        tabLayout.getTabAt(0).setCustomView(tab1);
        tabLayout.getTabAt(1).setCustomView(tab2);
        tabLayout.getTabAt(2).setCustomView(tab3);
        tabLayout.getTabAt(3).setCustomView(tab5);



        // The listener is added last, so it does not fire for the selection made during startup;
        // the startup tab styling is set directly above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {


            }

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Each case gives the selected tab round_green_food with white text, and the other
                // three tabs rounded_corner_green_food with black text. For example, swiping to
                // page 2 highlights tab3 (service) and resets tab1, tab2 and tab5.
                switch (tab.getPosition())
                {
                    case 0:
                        tab1.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tab2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));

                        tv1.setTextColor(getResources().getColor(R.color.whiteColor));
                        tv2.setTextColor(getResources().getColor(R.color.blackColor));
                        tv3.setTextColor(getResources().getColor(R.color.blackColor));
                        tv5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;

                    case 1:
                        tab1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab2.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tab3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));

                        tv1.setTextColor(getResources().getColor(R.color.blackColor));
                        tv2.setTextColor(getResources().getColor(R.color.whiteColor));
                        tv3.setTextColor(getResources().getColor(R.color.blackColor));
                        tv5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;

                    case 2:
                        tab1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab3.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        tab5.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));

                        tv1.setTextColor(getResources().getColor(R.color.blackColor));
                        tv2.setTextColor(getResources().getColor(R.color.blackColor));
                        tv3.setTextColor(getResources().getColor(R.color.whiteColor));
                        tv5.setTextColor(getResources().getColor(R.color.blackColor));
                        break;

                    case 3:
                        tab1.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab2.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab3.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        tab5.setBackground(getResources().getDrawable(R.drawable.round_green_food));

                        tv1.setTextColor(getResources().getColor(R.color.blackColor));
                        tv2.setTextColor(getResources().getColor(R.color.blackColor));
                        tv3.setTextColor(getResources().getColor(R.color.blackColor));
                        tv5.setTextColor(getResources().getColor(R.color.whiteColor));
                        break;

                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {


            }
        });




    }
    /**
     * Runs on every resume, so this activity is registered again as the network and approval
     * listener each time it returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        setNetworkListener(this);
        registerApprovalListener(this);

    }






}
