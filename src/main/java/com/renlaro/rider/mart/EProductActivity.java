/*
 * Shows one store's products for a category and lets the user drill into the items of a chosen
 * product, alongside an ad pager, a best-of-brands strip and a cart summary bar. onCreate binds
 * views and listeners, reads store details from the intent and refreshes the cart, then loadData
 * sends two requests: one fills products and builds the product and store lists, the other toggles
 * the ads and brands sections. Tapping a product calls loadItemsForProduct, whose response refills
 * items and rebuilds a horizontal list that shows the first pageSize entries and appends more in
 * chunks. Cart state lives in the shared CurrentBooking instance held in cart.
 */
package com.renlaro.rider.mart;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.BestOfBrandsList;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.util.ArrayList;

import adapters.BestOfBrandsAdapter;
import adapters.EProductAdapter;
import adapters.EStoreAdapter;
import adapters.ProductItemAdapter;

import api.ApiClient2;

import androidx.core.content.ContextCompat;

import ui.FontUtils;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import androidx.core.content.res.ResourcesCompat;

import settings.CurrentBooking;
import listeners.OnLoadMoreListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;
import util.HeightAnimation;
import session.SessionManager;

/**
 * Also serves as the click listener for the filter, toolbar and cart views wired in setListeners,
 * and as the map-ready callback that configures googleMap.
 */
public class EProductActivity extends BaseActivity implements OnMapReadyCallback {

    // Static Variables
    public static int pageSize = 6;
    /**
     * Created empty in onCreate and only checked for emptiness when the apply-filter button is
     * pressed.
     */
    private ArrayList<String> selectedTags;

    // Filter Views
    private ImageView categoryFilterIcon;

    private LinearLayout dotsLayout;
    private GoogleMap googleMap;

    private RecyclerView productsRecycler;
    private RecyclerView homeRecycler;
    private RecyclerView storeRecycler;
    private RecyclerView bestOfBrandsRecycler;
    /**
     * Set to false in onCreate and passed unchanged to both the product adapter and the store
     * adapter.
     */
    private boolean isListMode;
    private EProductAdapter productsAdapter;
    private EStoreAdapter storesAdapter;

    /**
     * products holds the last category response; filteredProducts is the subset that applyFilter
     * hands to the product adapter.
     */
    private ArrayList<EProducts> products;
    private ArrayList<EProducts> filteredProducts;

    private LinearLayout storeFilterLayout;
    private MyFontTextView priceOneButton, priceTwoButton, priceThreeButton, priceFourButton;
    private MyFontButton resetFilterButton;
    private MyFontButton applyFilterButton;
    private MyFontButton totalQuantityButton;
    /**
     * bestOfBrandsText serves as the section title: it reads Best Of Brands after the slides load
     * and the tapped product's name after a product click.
     */
    private TextView shopByBrandsText, bestOfBrandsText;
    private LinearLayout emptyLayout, categoryFilterLayout;

    /**
     * Only checked for emptiness by the apply-filter branch of onClick.
     */
    private ArrayList<Integer> selectedFilterIds;

    private int currentPage = 1;


    String storeName = "";
    // Filter Variables
    private int selectedTimeLimit = 0;

    private ArrayList<Item> displayedItems;
    private ShimmerFrameLayout shimmerView;
    /**
     * Works like selectedTimeLimit: zero and Double.MAX_VALUE both count as no distance chosen.
     */
    private double selectedDistance = 0d;
    private Typeface typeface;
    /**
     * The tab button currently drawn as highlighted. resetSelectedButton restyles it back before
     * selectButton replaces it.
     */
    private MyFontTextView selectedButton;
    private MyFontTextView timeThreeButton;
    private MyFontTextView timeOneButton;
    private MyFontTextView timeTwoButton;
    private MyFontTextView distanceOneButton;
    private MyFontTextView distanceTwoButton;
    private MyFontTextView distanceThreeButton;

    private MyFontTextView storeButton;
    private MyFontTextView itemButton;
    private MyFontTextView tagButton;

    /**
     * Shown together with dotsLayout only when cart's ad list is non-empty after the slides
     * request.
     */
    AutoScrollViewPager adsPager;

    private BestOfBrandsAdapter bestOfBrandsAdapter;
    public CurrentBooking cart;
    /**
     * Used by getCartQuantity as a loop variable, so it holds the last cart entry that method
     * examined.
     */
    private ItemtoAddCart cartItem;

    String categoryId, storeRateCount, storeDeliveryTime, storeImageUrl;

    int pageIndex = 0;
    boolean filterVisible = false;
    double rating;
    double averageRating = 0;
    MyFontTextView ratingText;
    ImageView storeImage, ratingIcon;
    MyFontTextView deliveryTime;

    private MyFontTextView searchField;
    private String storeId;
    /**
     * Static, so they belong to the class rather than one instance. bindViews reassigns them every
     * time the activity is created, and updateCartSummary writes into them.
     */
    public static MyFontTextView cartTotal, cartItemCount;
    LinearLayout cartCard;
    /**
     * Cart total in the base currency. The displayed total multiplies it by the session's currency
     * rate.
     */
    private double cartTotalValue;

    /**
     * Public and rebuilt on every item load. It is given displayedItems and items, which this
     * activity keeps mutating as chunks are appended.
     */
    public ProductItemAdapter productAdapter;
    private RecyclerView storeSelectedRecycler;
    /**
     * items is the full response list for the chosen product. displayedItems is the prefix
     * actually shown, grown by loadChunkSize entries per load.
     */
    private ArrayList<Item> items;
    private String selectedItemQuantity;
    private int loadChunkSize = 6;
    /**
     * Created on the main thread in onCreate and used to post the delayed chunk loads.
     * setupSelectedStoreProducts clears its pending posts before each rebuild.
     */
    private Handler handler;
    ScrollView scrollView;

    /**
     * Shows the location dialog when asked to and hides it otherwise. onTurnOnGps below follows
     * the same rule.
     */
    @Override
    public void onCurrentLocation(boolean showCurrentLocation) {
        if (showCurrentLocation) {
            showLocationDialog();
        } else {
            hideLocationDialog();
        }
    }

    @Override
    public void onStatusMessage(String address, int locationType) {

    }

    @Override
    public void onTurnOnGps(boolean showTurnOnGpsDialog) {
        if (showTurnOnGpsDialog) {
            showLocationDialog();
        } else {
            hideLocationDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The field must be set before setupMap runs, because setupMap reads googleMap rather than
        // taking the map as a parameter.
        googleMap = map;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide is requested after super finishes the activity, so it replaces the
        // default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Replaces the local cart with the server copy. For any HTTP response it dismisses progress,
     * clears cart and passes the response to parseCart. When the body reports success, the city id
     * is blanked before parsing and then set from the first store in the returned cart. A
     * transport failure only logs and dismisses progress, leaving the cart untouched.
     */
    private void fetchCart() {
        ApiClient2.getClient().create(ApiInterface.class)
                .getCart(ApiClient2.makeJSONRequestBody(getCommonParams())).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.removeProgressDialog();
                    cart.clearCart();
                    CurrentBooking.getInstance().setCityId("");
                    apiUtils.parseCart(response);
                    CurrentBooking.getInstance().setCityId(response.body().getCart().getStores().get(0).getCity_id());
                } else {
                    AppUtils.removeProgressDialog();
                    cart.clearCart();
                    apiUtils.parseCart(response);
                }
            }


            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
                AppUtils.removeProgressDialog();
            }
        });
    }


    /**
     * Clears both labels first, so a zero total leaves them blank. Shows the cart bar only when
     * the cart has entries, and writes text only when the total is positive. Example: a total of
     * 12.5 with a currency rate of 2 shows the currency sign, a tab, then 25 formatted by
     * apiUtils.decimalFormat, plus the item count between two string resources.
     */
    public void updateCartSummary() {
        cartTotal.setText("");
        cartItemCount.setText("");
        cartTotalValue = cart.getCartTotal();
        if (cart.getCartItems().size() != 0) {
            cartCard.setVisibility(View.VISIBLE);
        } else {
            cartCard.setVisibility(View.GONE);

        }
        if (cartTotalValue > 0) {
            cartTotal.setText(session.getCurrencySign() + "\t"
                    + apiUtils.decimalFormat.format(SessionManager.getInstance(this).getCurrencyRate() * cartTotalValue));

            cartItemCount.setText(getResources().getString(R.string.text_cart11) + " " + cart.getCartItemCount() + " " +  getResources().getString(R.string.text_cart_items));
        }

        updateCartCount();
    }

    /**
     * Requests one category's products within storeId. The callback clears products before
     * parsing, so an unsuccessful response leaves products empty without rebuilding the lists. On
     * success it hides the shimmer, refills products, rebuilds every list adapter and highlights
     * the store tab.
     */
    private void loadProductsInCategory(String categoryId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_id", categoryId);
            // storeId comes from the intent extras read in loadStoreExtras, which onCreate runs
            // before loadData.
            jsonObject.put("store_id", storeId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class)
                .get_products_in_category_mobile_two(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<products_in_category_mobile>() {
            @Override
            public void onResponse(Call<products_in_category_mobile> call, Response<products_in_category_mobile> response) {
                AppUtils.toggleProgress(EProductActivity.this, false);
                products.clear();
                if (apiUtils.parseCategoryProducts(response)) {
                    if (response.body().isSuccess()) {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        if (response.body().getProducts() != null) {

                            for (EProducts product : response.body().getProducts()) {
                                products.add(product);
                            }
                            setupRecyclerViews();
                            if (productsAdapter != null) {
                                // Right after setupRecyclerViews builds the adapter over products,
                                // its list is swapped for the cart's product list.
                                productsAdapter.setList(cart.getProducts());
                                productsAdapter.notifyDataSetChanged();
                            }

                            // Moves the highlight from any previously selected tab to the store
                            // tab.
                            resetSelectedButton();
                            selectButton(storeButton);
                        }
                    }
                }
                AppUtils.removeProgressDialog();
            }

            // Only a transport failure hides the shimmer and shows the empty layout. An
            // unsuccessful response in onResponse does neither.
            @Override
            public void onFailure(Call<products_in_category_mobile> call, Throwable t) {
                AppLog.handleException("STORES_ACTIVITY", t);
                AppUtils.toggleProgress(EProductActivity.this, false);
                AppUtils.removeProgressDialog();
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Fetches ads and best-of-brands for the category. After parseBestOfBrands succeeds, the
     * callback reads the ad and brand lists from cart. The ad pager and dots follow the ad list,
     * and the brands title and strip follow the brands list. Any exception inside is swallowed,
     * and a transport failure does nothing.
     */
    private void loadCombinedCategorySlides(String categoryId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_id", categoryId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class)
                .get_combined_category_slides(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<BestOfBrandsList>() {
            @Override
            public void onResponse(Call<BestOfBrandsList> call, Response<BestOfBrandsList> response) {
                if (apiUtils.parseBestOfBrands(response)) {
                    AppLog.log("rrrreee03", "000000000000");
                    try {
                        if (!cart.getAdvertiseList().isEmpty()) {
                            adsPager.setVisibility(View.VISIBLE);
                            dotsLayout.setVisibility(View.VISIBLE);

                        } else {
                            adsPager.setVisibility(View.GONE);
                            dotsLayout.setVisibility(View.GONE);

                        }
                        if (!cart.getBestOfBrands().isEmpty()) {
                            // Only the text is set here, not the visibility, so the title keeps
                            // whatever visibility it last had.
                            bestOfBrandsText.setText("Best Of Brands");
                            bestOfBrandsRecycler.setVisibility(View.VISIBLE);
                            setupBestOfBrands();
                        } else {
                            bestOfBrandsText.setVisibility(View.GONE);
                            bestOfBrandsRecycler.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {

                    }
                }
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onFailure(Call<BestOfBrandsList> call, Throwable t) {

            }
        });
    }

    /**
     * Opens the store product screen with the Store under the extra key "selected_store". It is
     * reached from a tap on a map marker's info window.
     */
    private void openStoreProduct(Store store) {
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Binds a brands adapter over cart's brands list. A tap opens product details using the tapped
     * entry's product id and category id, and any exception during that lookup is ignored.
     */
    private void setupBestOfBrands() {

        LinearLayoutManager linearLayoutManagers1 = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManagers1.setOrientation(RecyclerView.HORIZONTAL);
        bestOfBrandsAdapter = new BestOfBrandsAdapter(getApplicationContext(), cart.getBestOfBrands());
        bestOfBrandsRecycler.setAdapter(bestOfBrandsAdapter);
        bestOfBrandsRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, bestOfBrandsRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    openProductDetails(cart.getBestOfBrands().get(position).getProduct_id(), cart.getBestOfBrands().get(position).getCategory_id());


                } catch (Exception e) {

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Rebuilds the horizontal product list and the vertical store lists from products. Tapping a
     * product shows its name as the section title, requests its items for storeId, and copies its
     * sales and shipment commissions onto cart before the item request returns.
     */
    private void setupRecyclerViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        productsRecycler.setLayoutManager(linearLayoutManager);
        productsRecycler.setHasFixedSize(true);
        // This second call replaces the manager set two lines above, so productsRecycler ends up
        // with linearLayoutManager1.
        productsRecycler.setLayoutManager(linearLayoutManager1);
        productsAdapter = new EProductAdapter(this, products, isListMode) {
            @Override
            public void onItemClick(View v, int position) {
                // Reads from the adapter's current list rather than from products, because
                // applyFilter and loadProductsInCategory swap that list.
                EProducts eProducts = productsAdapter.getList().get(position);
                bestOfBrandsText.setVisibility(View.VISIBLE);
                bestOfBrandsText.setText(eProducts.getName().toString());

                loadItemsForProduct(eProducts.get_id(), storeId);

                cart.setSalesCommission(eProducts.getSales_commission());
                cart.setShipmentCommission(eProducts.getShipment_commission());
                AppLog.log("categoryLists.get_id", eProducts.get_id() +"  " +categoryId );
            }
        };
        productsRecycler.setAdapter(productsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        storeRecycler.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerAll = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Gives storeSelectedRecycler a vertical manager for now. setupSelectedStoreProducts later
        // replaces it with a horizontal one.
        storeSelectedRecycler.setLayoutManager(layoutManagerAll);

        // The store adapter is built over the same products list and also receives storeId.
        storesAdapter = new EStoreAdapter(this, products, isListMode, storeId);
        storeRecycler.setAdapter(storesAdapter);


    }


    /**
     * Seeds displayedItems with the first pageSize entries of items, or with all of them when
     * there are fewer, then binds a new adapter over both lists. It only appends, so its caller
     * clears displayedItems first. Example: with pageSize 6, 14 items seed 6 entries and 4 items
     * seed all 4.
     */
    private void setupSelectedStoreProducts() {
        // Drops any chunk load still pending from a previous product, so it cannot append into the
        // lists being rebuilt.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < pageSize; i++) {
            // When items holds at least pageSize entries, this copies indexes 0 to pageSize-1.
            // Otherwise the loop adds nothing and the block below copies everything.
            if (items.size() >= pageSize) {
                displayedItems.add(items.get(i));
            }
        }
        if (items.size() < pageSize) {
            for (int i = 0; i < items.size(); i++) {
                displayedItems.add(items.get(i));
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        storeSelectedRecycler.setLayoutManager(layoutManager);

        productAdapter = new ProductItemAdapter(this, displayedItems, items, storeSelectedRecycler) {
            @Override
            public void onItemClick(View v, int position) {

                if (productAdapter.getItems().size() >= 0) {
                    // Saves the tapped item's store id in the session before opening its details.
                    // It then records how many of that item, matched by name, are already in the
                    // cart.
                    String index = productAdapter.getItems().get(position).getId();
                    String store_id = productAdapter.getItems().get(position).getStoreId();
                    session.setStoreId(store_id);
                    openItemDetails(index);

                    selectedItemQuantity = getCartQuantity(productAdapter.getItems().get(position).getName());

                } else {

                    Toast.makeText(EProductActivity.this, getResources().getString(R.string.message_empty_list), Toast.LENGTH_SHORT).show();
                }

            }
        };
        // Shows a loading row, then appends the next chunk of items after a delay
        productAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended as a placeholder row, and the adapter is told about the
                // insertion at the last index.
                displayedItems.add(null);

                productAdapter.notifyItemInserted(displayedItems.size() - 1);
                // After two seconds the placeholder is removed and up to loadChunkSize more
                // entries are copied from items. Example: with 6 of 14 shown, start is 6 and end
                // is 12. The next load gives start 12 and end 14, clamped to items.size().
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayedItems.remove(displayedItems.size() - 1);
                        // Notified with the new size, which equals the index the placeholder
                        // occupied.
                        productAdapter.notifyItemRemoved(displayedItems.size());
                        //Generate more data items
                        int start = displayedItems.size();
                        int end = start + loadChunkSize;
                        if (end > items.size()) {
                            end = items.size();
                        }
                        if (items.size() >= pageSize) {
                            for (int i = start; i < end; i++) {
                                if (items.size() >= end) {
                                    displayedItems.add(items.get(i));
                                    productAdapter.notifyItemInserted(displayedItems.size() - 1);
                                }

                            }
                            // Reached only when items has at least pageSize entries. With fewer
                            // entries the adapter is not told that the load finished.
                            productAdapter.setLoaded();
                        }
                    }
                }, 2000);
            }
        });
        storeSelectedRecycler.setAdapter(productAdapter);
    }

    /**
     * Refreshes the cart from the server and redraws the cart views. It then reads the store's id,
     * category, name, image url, rating and delivery time from the intent. Rating and delivery
     * time arrive as strings and are parsed as doubles, so those extras must hold numeric text,
     * and the image url and name must not be null.
     */
    private void loadStoreExtras() {
        fetchCart();
        updateCartCount();
        updateCartSummary();

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            categoryId = bundle.getString("category_id");
            storeId = bundle.getString("storeId");
            storeRateCount = bundle.getString("user_rate_count");
            storeName = bundle.getString("name");
            storeImageUrl = bundle.getString("image_url");
            storeDeliveryTime = bundle.getString("time_store");

            if (!storeImageUrl.isEmpty()) {
                // A size query is appended to the image url, and the shared placeholder drawable
                // is shown while loading and on error.
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(storeImageUrl + "?d=200x200")
                        .centerCrop()
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.image)
                                .error(R.drawable.image))
                        .into(storeImage);
            }

            // The delivery time is floored. Example: 24.8 shows as 24 followed by the minutes
            // unit.
            double number = Double.parseDouble(storeDeliveryTime);
            int responseNumber = (int) Math.floor(number);
            deliveryTime.setText(responseNumber + " " + getResources().getText(R.string.unit_mins));
            rating = Double.parseDouble(storeRateCount);
            // A zero rating shows a rate-this-store prompt and hides the star icon. Any other
            // value is shown through AppUtils.formatDecimal.
            if (rating == 0.0) {
                ratingText.setText(getResources().getText(R.string.text_rate_stores));
                ratingIcon.setVisibility(View.GONE);

            } else
                ratingText.setText(AppUtils.formatDecimal(Double.parseDouble(storeRateCount)));
            if (!storeName.isEmpty()) {
                setToolbarTitle(storeName);
            }
        }
    }

    /**
     * Looks up every view field from the inflated layout, so it must run after setContentView and
     * before any method that touches these fields. It also starts with the store filter and
     * category filter panels hidden, and gives homeRecycler a vertical layout.
     */
    protected void bindViews() {
        productsRecycler = (RecyclerView) findViewById(R.id.rcvEProducts);
        bestOfBrandsRecycler = (RecyclerView) findViewById(R.id.rcvBestOfBrands);
        homeRecycler = (RecyclerView) findViewById(R.id.rcvhomepage);
        storeRecycler = (RecyclerView) findViewById(R.id.rcvStore);
        storeSelectedRecycler = (RecyclerView) findViewById(R.id.rcvStoreSelected);
        storeFilterLayout = (LinearLayout) findViewById(R.id.llSoreFilter);
        priceOneButton = (MyFontTextView) findViewById(R.id.btnPriceOne);
        priceTwoButton = (MyFontTextView) findViewById(R.id.btnPriceTwo);
        priceThreeButton = (MyFontTextView) findViewById(R.id.btnPriceThree);
        priceFourButton = (MyFontTextView) findViewById(R.id.btnPriceFour);
        applyFilterButton = (MyFontButton) findViewById(R.id.btnApplyFilter);
        ratingText = (MyFontTextView) findViewById(R.id.tvStoreRatings);
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        ratingIcon = (ImageView) findViewById(R.id.rateimages);

        deliveryTime = (MyFontTextView) findViewById(R.id.delivery_time);

        resetFilterButton = (MyFontButton) findViewById(R.id.btnResetFilter);

        timeThreeButton = (MyFontTextView) findViewById(R.id.btnTimeThree);
        timeOneButton = (MyFontTextView) findViewById(R.id.btnTimeOne);
        timeTwoButton = (MyFontTextView) findViewById(R.id.btnTimeTwo);

        searchField = (MyFontTextView) findViewById(R.id.etStoreSearchFoodStores);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);

        shopByBrandsText = (TextView) findViewById(R.id.tvShopByBrands);
        bestOfBrandsText = (TextView) findViewById(R.id.tvBestOfBrands);

        distanceOneButton = (MyFontTextView) findViewById(R.id.btnDistanceOne);
        distanceTwoButton = (MyFontTextView) findViewById(R.id.btnDistanceTwo);
        distanceThreeButton = (MyFontTextView) findViewById(R.id.btnDistanceThree);
        totalQuantityButton = (MyFontButton) findViewById(R.id.btnTotalQuantity);
        storeFilterLayout.setVisibility(View.GONE);
        cartCard = (LinearLayout) findViewById(R.id.card_cart_item);
        cartTotal = (MyFontTextView) findViewById(R.id.tvCartTotal);
        cartItemCount = (MyFontTextView) findViewById(R.id.tvItemAmount);


        categoryFilterIcon = (ImageView) findViewById(R.id.ivCategoryFilter);
        categoryFilterLayout = (LinearLayout) findViewById(R.id.llCategoryFilter);
        categoryFilterLayout.setVisibility(View.GONE);

        storeButton = (MyFontTextView) findViewById(R.id.btnStore);
        itemButton = (MyFontTextView) findViewById(R.id.btnItem);
        tagButton = (MyFontTextView) findViewById(R.id.btnTag);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view);
        adsPager = (AutoScrollViewPager) findViewById(R.id.vwPagerAds);
        dotsLayout = (LinearLayout) findViewById(R.id.llDots);
        homeRecycler.setHasFixedSize(true);
        homeRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Sends the filter icon, price, time, distance, apply, reset, store and item buttons and the
     * cart bar to this activity's onClick. The search bar gets its own listener, which opens the
     * search screen.
     */
    protected void setListeners() {
        categoryFilterIcon.setOnClickListener(this);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EProductActivity.this, Searchctivity.class));
            }
        });
        priceOneButton.setOnClickListener(this);
        priceTwoButton.setOnClickListener(this);
        priceThreeButton.setOnClickListener(this);
        priceFourButton.setOnClickListener(this);
        timeOneButton.setOnClickListener(this);
        timeTwoButton.setOnClickListener(this);
        timeThreeButton.setOnClickListener(this);
        applyFilterButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        itemButton.setOnClickListener(this);

        distanceOneButton.setOnClickListener(this);
        distanceTwoButton.setOnClickListener(this);
        distanceThreeButton.setOnClickListener(this);
        cartCard.setOnClickListener(this);
    }

    /**
     * Sends both category requests at once. Their callbacks run independently and can arrive in
     * either order.
     */
    private void loadData() {
        loadProductsInCategory(categoryId);
        loadCombinedCategorySlides(categoryId);

    }

    /**
     * Restores the outline drawable and the app text colour on the previously selected tab. It
     * does nothing when no tab has been selected yet.
     */
    private void resetSelectedButton() {
        if (selectedButton != null) {
            selectedButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black, null));
            selectedButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    /**
     * Records the button as selected and fills it with the solid drawable and white text.
     */
    private void selectButton(MyFontTextView button) {
        selectedButton = button;
        selectedButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_round_shape_black_solid, null));
        selectedButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
    }

    /**
     * Turns on zoom controls, turns off the map toolbar and sets the map type. Info window
     * contents are built from the Store held as the marker's tag, and markers without a tag get
     * the inflated layout with nothing filled in. The my-location layer is enabled only when fine
     * or coarse location permission is granted.
     */
    private void setupMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(1);
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, so only the contents built below
                // are customised.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.layout_marker_info, null);
                Store store = (Store) marker.getTag();
                TextView title;
                MyFontTextView snippet;
                TextView open;
                if (store != null) {
                    title = (MyAppTitleFontTextView) v.findViewById(R.id.title);
                    snippet = (MyFontTextView) v.findViewById(R.id.snippet);
                    open = (MyFontTextView) v.findViewById(R.id.tvOpen);
                    open.setText(store.getReOpenTime());
                    title.setText(store.getName());
                    // A delivery time of zero hides the snippet instead of showing 0 minutes.
                    if (store.getDeliveryTime() == 0) {
                        snippet.setVisibility(View.GONE);
                    } else {
                        snippet.setText(store.getDeliveryTime() + " " + getResources().getString(R.string.unit_mins));
                    }
                }
                return v;
            }
        });
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getTag() != null) {
                    openStoreProduct((Store) marker.getTag());
                }
            }
        });
        // Returns early unless at least one location permission is granted, because the Maps API
        // throws a SecurityException when the location layer is enabled without one.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Content transitions have to be requested before setContentView, which is why onCreate calls
     * this first.
     */
    private void enableWindowFeature() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }


    /**
     * Flips the store filter panel and swaps the toolbar's right icon: the filter icon while the
     * panel is closed and a cancel icon while it is open, both wired to this activity's onClick.
     */
    private void toggleFilter() {

        if (storeFilterLayout.getVisibility() == View.VISIBLE) {
            storeFilterLayout.setVisibility(View.GONE);
            setToolbarRightIcon(R.drawable.filter_store, this);
        } else {
            storeFilterLayout.setVisibility(View.VISIBLE);
            toolbarIcon.setImageDrawable(null);
            setToolbarRightIcon(R.drawable.ic_cancel, this);
        }
    }

    /**
     * Does nothing until some products have loaded. Unselected time and distance are widened to
     * their maximum values, and with no criterion selected the adapter receives every product.
     */
    private void applyFilter(boolean isIdsSelected, boolean isTimeSelected, boolean isDistanceSelected, boolean isTagSelected) {

        if (products.isEmpty()) return;
        filteredProducts.clear();
        if (!isTimeSelected) {
            selectedTimeLimit = Integer.MAX_VALUE;
        }
        if (!isDistanceSelected) {
            selectedDistance = Double.MAX_VALUE;
        }
        if (!isIdsSelected && !isTimeSelected && !isDistanceSelected && !isTagSelected) {
            filteredProducts.addAll(products);
        } else if (isTagSelected) {
            filteredProducts.clear();
            ArrayList<EProducts> TagSelected = new ArrayList<>();
            filteredProducts.addAll(TagSelected);

        }


        productsAdapter.setList(filteredProducts);
        productsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns, as a string, the quantity of the first cart entry whose name matches ignoring case.
     * When no entry matches it returns "0".
     */
    private String getCartQuantity(String name) {
        int quantity = 0;
        for (int i = 0; i < cart.getCartItems().size(); i++) {
            cartItem = cart.getCartItems().get(i);
            if (cartItem.getName().equalsIgnoreCase(name)) {
                quantity = cartItem.getQuantity();
                break;
            }
        }
        return "" + quantity;
    }

    @Override
    public void onClick(View v) {

        // Dispatches clicks by view id. The toolbar cart icon and the cart bar both open the cart
        // screen.
        switch (v.getId()) {

            case R.id.btnApplyFilter:
                // Each criterion counts as selected when its list is non-empty or its value is
                // above zero and not the MAX_VALUE that applyFilter stores for 'no limit'.
                applyFilter(!selectedFilterIds.isEmpty(), selectedTimeLimit > 0 && selectedTimeLimit != Integer.MAX_VALUE, selectedDistance > 0d && selectedDistance != Double.MAX_VALUE, !selectedTags.isEmpty());
                toggleFilter();
                break;
            case R.id.ivToolbarRightIcon2:
                toggleFilter();
                break;
            case R.id.ivToolbarRightIcon3:
                goToCartActivity();
                break;

            case R.id.card_cart_item:
                goToCartActivity();
                break;

            case R.id.ivCategoryFilter:
                toggleCategoryFilter();
                break;
        }
    }

    /**
     * Opening shows the panel at once while a 300 ms HeightAnimation, built from the map_bound1
     * dimension and the current height, plays. Closing runs one built from 1 and the current
     * height, and sets the panel to GONE only when that animation ends, so the panel stays visible
     * while it shrinks.
     */
    public void toggleCategoryFilter() {

        if (categoryFilterLayout.getVisibility() == View.GONE) {
            categoryFilterIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_up_black_24dp));
            Animation a = new HeightAnimation(categoryFilterLayout, getResources().getDimensionPixelSize(R.dimen.map_bound1), categoryFilterLayout
                    .getHeight());
            a.setInterpolator(new LinearInterpolator());
            a.setDuration(300);
            categoryFilterLayout.startAnimation(a);

            categoryFilterLayout.setVisibility(View.VISIBLE);

        } else {
            categoryFilterIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down_black_24dp));
            HeightAnimation a = new HeightAnimation(categoryFilterLayout, 1, categoryFilterLayout.getHeight());
            a.setInterpolator(new LinearInterpolator());
            a.setDuration(300);
            categoryFilterLayout.startAnimation(a);
            categoryFilterLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * The order of steps matters. The window feature must come before setContentView, and views
     * are bound before the toolbar, listeners and loadStoreExtras use them. cart must be taken
     * from CurrentBooking before loadStoreExtras reads it in updateCartSummary. The lists are
     * created before loadData so its response callbacks find them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableWindowFeature();
        FontUtils.setDefaultFont(getApplicationContext(), "Open Sans", "fonts/inter_medium.ttf");
        setContentView(R.layout.activity_eproduct);
        bindViews();
        initToolbar();
        setToolbarCart(this);
        displayedItems = new ArrayList<>();
        cart = CurrentBooking.getInstance();
        setListeners();
        setSearchBarVisible(true);
        setCartIconVisible(false);
        setFilterIconVisible(false);
        loadStoreExtras();
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Exo2-Light.ttf");
        isListMode = false;
        products = new ArrayList<>();
        filteredProducts = new ArrayList<>();
        selectedFilterIds = new ArrayList<>();
        items = new ArrayList<>();
        handler = new Handler();
        selectedTags = new ArrayList<>();
        loadData();
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EProductActivity.this, Searchctivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (productsAdapter != null) {
            productsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // Restarts the shimmer stopped in onPause and redraws the cart views from the shared
        // CurrentBooking cart each time the screen returns.
        super.onResume();
        if (shimmerView != null) {
            shimmerView.startShimmer();
        }
        updateCartCount();
        updateCartSummary();
        if (productsAdapter != null) {
            productsAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops the shimmer while the screen is not in front. onResume starts it again.
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {

        // release is called on the product adapter at every stop. onStart and onResume later call
        // notifyDataSetChanged on that same adapter instance.
        if (productsAdapter != null) {
            productsAdapter.release();

        }
        super.onStop();
    }

    /**
     * Shows a blocking progress dialog and posts the product and store ids. Any HTTP response
     * clears items and displayedItems before parsing, and a non-empty successful list is copied
     * into items. setupSelectedStoreProducts then rebuilds the list after a parse failure, an
     * unsuccessful body or a non-null item list. A null item list leaves the old adapter over the
     * cleared lists. A transport failure only logs and dismisses the dialog.
     */
    public void loadItemsForProduct(String product_id, String storeId) {
        AppUtils.showProgressDialog(EProductActivity.this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", product_id);
            jsonObject.put("store_id", storeId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }

        ApiClient2.getClient().create(ApiInterface.class)
                .getEItemsList(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<EItemsResponse>() {
            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                AppUtils.removeProgressDialog();
                items.clear();
                displayedItems.clear();
                if (apiUtils.parseItems(response)) {
                    if (response.body().getSuccess()) {
                        // The shimmer stops only when the body reports success.
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        if (response.body().getItems() != null) {
                            if (!response.body().getItems().isEmpty()) {
                                for (Item productItem : response.body().getItems()) {
                                    items.add(productItem);
                                }
                                setToolbarCart(EProductActivity.this);

                                if (cart.getCartItemCount() > 0) {
                                    totalQuantityButton.setVisibility(View.GONE);
                                    totalQuantityButton.setText(cart.getCartItemCount() + " " +
                                            getResources().getString(R.string.text_results));

                                }
                                else  totalQuantityButton.setVisibility(View.GONE);
                            }

                            setupSelectedStoreProducts();
                        }
                    } else {
                        setupSelectedStoreProducts();
                    }
                } else {
                    setupSelectedStoreProducts();
                }
            }

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                AppLog.handleException("STORES_ACTIVITY", t);
                AppUtils.removeProgressDialog();
            }
        });
    }


}
