/*
 * Shows a pager of ads above a list of deliveries, both read from cart. onCreate binds the views
 * and then sets up the ads and the deliveries, and each section is hidden when its cart list is
 * empty. When there is at least one ad, a single-thread scheduler sends a message every five
 * seconds to a handler. The handler advances the pager and wraps to the first page after the last,
 * while a row of dot views follows the page being scrolled. currentAd is shared by the handler,
 * the dot setup and the page listener, and onDestroy stops the scheduler and drops pending handler
 * messages.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlaro.rider.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import adapters.AdsPagerAdapter;
import adapters.DeliveryAdapter;
import wrappers.AdapterHost;
import wrappers.ItemAdapterWrapper;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import androidx.core.content.res.ResourcesCompat;

public class DeliveriesActivity extends BaseActivity {
    private RecyclerView deliveriesList;
    private ViewPager adsPager;
    private LinearLayout dotsLayout, adsLayout;
    private TextView[] dotViews;
    /**
     * Guards startAutoScroll so a second call does not create a second scheduler that would send
     * extra ticks.
     */
    private boolean autoScrollStarted;

    private Handler scrollHandler;
    private ScheduledExecutorService scheduler;
    private AdsPagerAdapter adsAdapter;
    private DeliveryAdapter deliveryAdapter;
    /**
     * Index of the ad page last shown by auto-scroll; it starts at 0, so addDots first highlights
     * the first dot.
     */
    int currentAd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliveries_mart);
        initToolbar();
        setBackButtonVisible(true);
        toolbar.setPadding(80,0,0,0);

        // bindViews must run first because setupAds and setupDeliveries both use the bound views.
        bindViews();
        setupAds();
        setupDeliveries();
    }

    @Override
    protected void onBackNavigation() {
        DeliveriesActivity.this.onBackPressed();
    }

    /**
     * setLoading and setProgressVisible behave the same way: true shows the progress view and
     * false hides it.
     */
    @Override
    public void setLoading(boolean isLoading){
        if(isLoading){
            showProgressView();
        }else{
            hideProgressView();
        }
    }

    @Override
    public void onStatusMessage(String msg, int msgType) {

    }

    @Override
    public void setProgressVisible(boolean isBusy){
        if(isBusy){
            showProgressView();
        }else{
            hideProgressView();
        }
    }

    protected void bindViews(){
        deliveriesList = (RecyclerView) findViewById(R.id.rcvDeliveries);
        deliveriesList.setFocusable(false);
        adsPager = (ViewPager) findViewById(R.id.vwPagerAds);
        dotsLayout = (LinearLayout) findViewById(R.id.llDots);
        adsLayout = (LinearLayout) findViewById(R.id.llDeliveryAds);
    }

    public void startAutoScroll(){
        if(!autoScrollStarted) {
            // The scheduler thread only sends a message. The Handler built in createScrollHandler
            // handles it on the thread that created it, which is the UI thread in onCreate, so the
            // pager is changed there. An initial delay of 0 sends the first tick at once, and each
            // later tick comes 5 seconds after the previous run ends.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    Message msg = scrollHandler.obtainMessage();
                    scrollHandler.sendMessage(msg);
                }
            }, 0, 5, TimeUnit.SECONDS);
            autoScrollStarted = true;
        }
    }

    private void addDots(LinearLayout dotsLayout, int size){
        if(size > 0){
            // Builds one bullet TextView per ad and removes old dots first, so repeated calls do
            // not stack them. Nothing is built when size is 0, and dotViews stays as it was.
            dotViews = new TextView[size];
            dotsLayout.removeAllViews();
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
                dotsLayout.addView(dotViews[i]);
            }
            // Colors the dot at currentAd white; on first setup that is dot 0.
            if (dotViews.length > 0)
                dotViews[currentAd].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        }
    }

    private void highlightDot(LinearLayout dotsLayout, int position) {
        // Resets every dot to gray, then colors the one at position dark red; with no dots it does
        // nothing.
        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++)
                ((TextView) dotsLayout.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));

            TextView dotView = (TextView) dotsLayout.getChildAt(position);
            // getChildAt returns null for an index outside the children, so a position past the
            // last dot colors nothing.
            if (dotView != null)
                dotView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_red_dark, null));
        }
    }

    // Advances the ad pager each time the scheduler posts a tick.
    private void createScrollHandler(){
        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With three ads, currentAd 2 equals size minus 1 and resets to 0; otherwise it
                // increments, e.g. from 0 to 1.
                if (currentAd == cart.getAds().size() - 1)
                    currentAd = 0;
                else
                    currentAd++;

                if (currentAd < cart.getAds().size()) {
                    // currentAd is left on the page just shown. With three ads, a tick from 0 shows
                    // page 1, and a tick from the last page wraps and shows page 0.
                    adsPager.setCurrentItem(currentAd, true);
                }
            }
        };
    }

    private void setupDeliveries(){
        updateDeliveriesVisibility();

        // On a repeat call the existing adapter is told to redraw from its list, rather than
        // building a second adapter and touch listener.
        if(deliveryAdapter != null){
            deliveryAdapter.notifyDataSetChanged();
        }else{
            deliveryAdapter = new DeliveryAdapter(cart.getDeliveries(), this);
            // The DeliveryAdapter is wrapped in ItemAdapterWrapper and then AdapterHost before it
            // is set on the RecyclerView.
            AdapterHost adp = new AdapterHost(new ItemAdapterWrapper(deliveryAdapter));
            deliveriesList.setAdapter(adp);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            deliveriesList.setLayoutManager(layoutManager);

            deliveriesList.addOnItemTouchListener(new RecyclerItemTouchListener(DeliveriesActivity.this, deliveriesList, new OnItemClickListener() {
                public void onItemClick(View v, int position) {
                    // The clicked position is used as an index into cart.getDeliveries(), the same
                    // list that was given to the adapter.
                    showDeliveryStores(cart.getDeliveries().get(position), "Deliveries");
                }
                public void onItemLongClick(View v, int position) {

                }
            }));
        }
    }

    private void setupAds(){
        updateAdsVisibility();

        addDots(dotsLayout, cart.getAds().size());

        if(cart.getAds().size() > 0) {
            // The handler is created before startAutoScroll because the scheduled task reads
            // scrollHandler on its first run, which has no initial delay.
            createScrollHandler();
            startAutoScroll();

            adsAdapter = new AdsPagerAdapter(this.getApplicationContext(), this.cart.getAds());
            adsPager.setAdapter(adsAdapter);
            adsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called repeatedly during a swipe or an animated scroll with the index of the
                    // left-hand page, so the highlighted dot follows the pager as it moves.
                    highlightDot(dotsLayout, position);
                }
                @Override
                public void onPageSelected(int position) {

                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Acts only when currentAd is greater than the ad count. It then highlights
                    // dot 0, leaves currentAd at 1 through the post-increment, and moves the pager
                    // back to page 0.
                    if (currentAd > cart.getAds().size()) {
                        currentAd = 0;
                        highlightDot(dotsLayout, currentAd++);
                        adsPager.setCurrentItem(0, true);
                    }
                }
            });
        }
    }

    private void updateAdsVisibility(){
        if(cart.getAds().isEmpty()) {
            adsLayout.setVisibility(View.GONE);
        }else{
            adsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateDeliveriesVisibility(){
        if(cart.getDeliveries().isEmpty()) {
            deliveriesList.setVisibility(View.GONE);
        }else{
            deliveriesList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops further ticks, and removeCallbacksAndMessages(null) drops ticks
        // already queued, so handleMessage does not touch the pager after the activity is
        // destroyed.
        if (scheduler != null)
            scheduler.shutdownNow();
        if (scrollHandler != null)
            scrollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Applies the slide-in-left and slide-out-right animations to the transition started by
        // the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }
}
