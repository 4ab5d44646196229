/*
 * Shows one shop product: it fetches the item by the "itemId" intent extra and fills in the price,
 * images, variations, option groups, store badges and ratings from the response. currentItem is
 * set at the start of the detail response, and most later steps read it, so none of them may run
 * before that response arrives. Picking options calls recalculatePrice, which rebuilds totalPrice
 * and wires the buy button only when every required option group is satisfied. Buying goes buyItem
 * → addToCart → refreshCart → cart screen, with cartBusy blocking repeat taps in between. If the
 * cart already holds another store's goods, the user must confirm clearCart, which empties the
 * cart and then retries buyItem.
 */
package com.renlaro.rider.mart;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.ItemAttributes;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ReviewandRatings;
import com.renlaro.rider.mart.models.datamodels.Reviews;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.EItemsDetailResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.RatingReviewResponse;
import com.renlaro.rider.mart.models.responsemodels.similarProductsResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import adapters.ImagePagerAdapter;
import adapters.ImageThumbnailAdapter;
import adapters.ItemAttributeAdapter;
import adapters.ReviewAdapter;
import adapters.SimilarProductAdapter;
import adapters.SpecificationAdapter;
import adapters.VariationAdapter;

import api.ApiClient2;
import com.renlaro.rider.components.ConfirmDialog;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;
import wrappers.AdapterHost;
import wrappers.ItemAdapterWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemDetailActivitynew extends BaseActivity {
    LinearLayout authorisedSellerLayout;
    LinearLayout bodyLayout;
    TextView dropShippingDaysText;
    TextView dropShippingText;
    LinearLayout emptyLayout;
    private AutoScrollViewPager imagesPager;
    /**
     * Number of option groups marked required; setupSpecifications resets it to 0 before
     * initSpecifications counts them, and recalculatePrice compares the satisfied-group count
     * against it.
     */
    private int requiredCount = 0;
    private List<Specifications> specifications;
    private SpecificationAdapter specificationAdapter;
    private RecyclerView specificationRecycler;
    private LinearLayout specificationLayout;
    private ImageThumbnailAdapter imagesAdapter;
    private ImagePagerAdapter pagerAdapter;
    private RecyclerView similarProductsRecycler;
    private RecyclerView detailsRecycler;
    private Button buyButton;
    /**
     * Base price plus the prices of selected options, multiplied by quantity; recalculatePrice
     * rebuilds it and buyItem sends it as the item's total price.
     */
    private double totalPrice = 0.0d;
    /**
     * Multiplies the total in recalculatePrice and is sent as the cart quantity.
     */
    private int quantity = 1;
    private LinearLayout similarProductsLayout;
    private SimilarProductAdapter similarProductsAdapter;
    private VariationAdapter variationsAdapter;
    private RecyclerView variationsRecycler;
    private RecyclerView reviewsRecycler;
    MyFontTextView variationsLabel;
    private ItemAttributeAdapter attributesAdapter;
    /**
     * Null until a successful detail response calls setCurrentItem; buyItem, populateReviews,
     * recalculatePrice and the specification methods dereference it without a check.
     */
    private Item currentItem;
    JsonObject storeJson;
    JsonObject spareJson;
    JsonObject productJson;
    private TextView similarProductsLabel;
    MyAppTitleFontTextView itemNameText;
    TextView oldPriceText;
    MyFontTextView itemStatusText;
    TextView newPriceText;
    /**
     * Filled in place from each detail response; the variations adapter holds this same list, so
     * notifyDataSetChanged shows the new contents.
     */
    private ArrayList<Item> variationItems;
    TextView percentageText;
    private MyFontTextView sellerNameText;
    TextView viewDetailText;
    TextView shareText;
    TextView genuineProductsText;
    TextView brandCertifiedText;
    TextView giveRateText;
    private ReviewAdapter reviewsAdapter;
    private ArrayList<ItemAttributes> itemAttributes;
    private ArrayList<ItemAttributes> detailAttributes;
    LinearLayout infoLayout;
    LinearLayout shippingLayout;
    ImageView sliderImage;
    private RecyclerView imagesRecycler;
    private WebView detailsWebView;
    private ShimmerFrameLayout shimmerView;
    LinearLayout mainLayout;
    private LinearLayout detailsLayout;
    /**
     * Kept so that a second tap while the dialog is open doesn't stack another dialog, and so the
     * button callbacks can dismiss it.
     */
    private ConfirmDialog cartConflictDialog;
    private LinearLayout dotsLayout;
    /**
     * The list given to the full-screen image screen when the slider image is tapped;
     * loadSliderImage points it at either imageUrls or the list passed in.
     */
    ArrayList<String> images;
    private Store store;
    TextView infoTab;
    TextView descriptionTab;
    TextView reviewTab;
    /**
     * Shared by the pager and thumbnail adapters, so loadItemDetail clears and refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<String> imageUrls;
    private TextView[] dotViews;
    private int itemCounter = 0;
    private String itemTag = "";
    private String itemDetail = "";
    private LinearLayout ratingReviewsLayout;
    private MyFontTextView reviewAverageText;
    private MyFontTextView authorizedSellerText;
    private MyFontTextView fiveStarCountText, fourStarCountText, threeStarCountText, twoStarCountText, oneStarCountText;
    private MyFontTextView productHighlightsText;
    private MyFontTextView reviewAndRatingText;
    private ProgressBar fiveStarBar, fourStarBar, threeStarBar, twoStarBar, oneStarBar;
    /**
     * The item's review records from the detail response; populateReviews reads it, so it must be
     * assigned first.
     */
    private ArrayList<ReviewandRatings> ratingsList;
    private MyFontTextView totalRatesText, ratingsText;
    private RatingBar ratingBar;
    private ArrayList<Reviews> reviewsList;
    private String itemName;
    private LinearLayout itemPriceLayout;
    private int lastPosition = -1;
    private int selectedPosition = -1;
    private ImageView toolbarRightIcon;
    private LinearLayout warrantyLayout;
    /**
     * Index of the dot that createDots paints white after building the row.
     */
    private int currentDot = 0;
    /**
     * Checked and reset by the pager's onPageSelected listener.
     */
    private int slideIndex = 0;
    /**
     * True from the start of buyItem until the add-to-cart chain ends; onClick ignores buy taps
     * while it is set, so one tap cannot add the item twice.
     */
    boolean cartBusy = false;
    /**
     * Read from the "isItemNotification" extra; when true, back navigation opens the home screen.
     */
    private boolean fromNotification = false;

    /**
     * Rebuilds the dot indicator: one bullet TextView per image in the app's translucent gray,
     * then the dot at currentDot in white. For example, 3 images give 3 dots with dot 0 white. A
     * count of 0 or less leaves the row as it was.
     */
    private void createDots(LinearLayout layoutIndicator, int totalCounter) {
        if (totalCounter > 0) {
            this.dotViews = new TextView[totalCounter];
            // Clears the old dots so a repeat call, such as after reloading the detail, doesn't
            // append a second row.
            layoutIndicator.removeAllViews();
            int i = 0;
            while (true) {
                TextView[] textViewArr = this.dotViews;
                if (i >= textViewArr.length) {
                    break;
                }
                textViewArr[i] = new TextView(this);
                this.dotViews[i].setText(Html.fromHtml("&#8226;"));
                this.dotViews[i].setTextSize(35.0f);
                this.dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
                layoutIndicator.addView(this.dotViews[i]);
                i++;
            }
            TextView[] textViewArr2 = this.dotViews;
            if (textViewArr2.length > 0) {
                textViewArr2[this.currentDot].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
            }
        }
    }

    /**
     * Wraps the item in a cart order built from the session (user id, cart token, server token,
     * delivery address and point) and posts it. On success it marks the cart filled, stores the
     * returned cart id and hands over to refreshCart, leaving cartBusy set. Every failure path
     * clears cartBusy and hides the progress dialog; a server-side rejection also shows the error
     * toast for its code.
     */
    private void addToCart(ItemtoAddCart item) {
        AppUtils.showProgressDialog(this, false);
        CartOrderNew cartOrder = new CartOrderNew();
        Destination destination = new Destination();
        // The delivery point is attached only when the session has one; the address is set either
        // way.
        if (SessionManager.getInstance().getDeliveryLatLng() != null) {
            BrafoLocation brafoLocation = new BrafoLocation();
            brafoLocation.setLat(SessionManager.getInstance().getDeliveryLatLng().latitude);
            brafoLocation.setLng(SessionManager.getInstance().getDeliveryLatLng().longitude);
            destination.setLocation(brafoLocation);
        }
        cartOrder.setUser_id(this.session.getUserId());
        destination.setAddress(SessionManager.getInstance().getAddress());
        cartOrder.setCart_unique_token(this.session.getCartUniqueToken());
        cartOrder.setServerToken(this.session.getSessionToken());
        cartOrder.setDestination(destination);
        cartOrder.setDevice_type("android");
        cartOrder.setItem(item);
        ApiClient2.getClient().create(ApiInterface.class).addItemInCartNew(ApiClient2.makeGSONRequestBody(cartOrder)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable th) {
                AppLog.handleException("PRODUCT_SPE_ACTIVITY", th);
                AppUtils.removeProgressDialog();
                ItemDetailActivitynew.this.cartBusy = false;
            }

            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    ItemDetailActivitynew.this.cartBusy = false;
                    AppUtils.removeProgressDialog();
                    return;
                }
                if (response.body().isSuccess()) {
                    ItemDetailActivitynew.this.session.setCartFilled(true);
                    ItemDetailActivitynew.this.cart.setCartId(response.body().getCartId());
                    AppUtils.removeProgressDialog();
                    // cartBusy is still true here; refreshCart clears it when the cart reload
                    // finishes.
                    ItemDetailActivitynew.this.refreshCart();
                    return;
                }
                ItemDetailActivitynew.this.cartBusy = false;
                AppUtils.removeProgressDialog();
                AppUtils.showErrorToast(response.body().getErrorCode(), ItemDetailActivitynew.this);
            }
        });
    }

    /**
     * Sets cartBusy first so taps during the request are ignored, copies the delivery point and
     * address into the cart model, and builds the cart line from currentItem. Needs currentItem
     * and specifications to be set, so it can only run after a detail response.
     */
    private void buyItem() {
        this.cartBusy = true;
        if (SessionManager.getInstance().getDeliveryLatLng() != null) {
            this.cart.setDeliveryLocation(SessionManager.getInstance().getDeliveryLatLng());
        }
        this.cart.setDeliveryAddress(SessionManager.getInstance().getAddress());
        ArrayList<SpecificationSubItem> newSelectSpecifications = new ArrayList<>();
        AppUtils.showProgressDialog(this, false);
        // Every option of every group goes into the list, whether or not it is selected.
        for (Specifications specification : this.specifications) {
            for (SpecificationSubItem subItem : specification.getList()) {
                subItem.getPrice();
                newSelectSpecifications.add(subItem);
            }
        }
        ItemtoAddCart item = new ItemtoAddCart();
        item.setId(this.currentItem.getId());
        item.setUniqueId(this.currentItem.getUniqueId());
        item.setName(this.currentItem.getName());
        item.setQuantity(this.quantity);
        // An item with no images sends an empty image URL; otherwise the first URL.
        if (this.currentItem.getImageUrl().isEmpty()) {
            item.setImageUrl("");
        } else {
            item.setImageUrl(this.currentItem.getImageUrl().get(0));
        }
        item.setSpecifications(newSelectSpecifications);
        // The price field carries the item's base price; the item total is recalculatePrice's
        // total, with the selected option prices and the quantity folded in.
        item.setPrice(this.currentItem.getPrice());
        item.setStoreId(this.currentItem.getStoreId());
        item.setProductId(this.currentItem.getProductId());
        item.setSales_commission(this.cart.getSalesCommission());
        item.setShipment_commission(this.cart.getShipmentCommission());
        item.setTotal_quantity(this.currentItem.getTotal_quantity());
        // Uses the total from the last recalculatePrice, so options changed since then must have
        // gone through recalculatePrice.
        item.setTotal_item_price(this.totalPrice);
        addToCart(item);
    }

    /**
     * Adds to requiredCount for each required group and raises each group's selectedCount by its
     * default-selected options. It adds to the counts without resetting them, so
     * setupSpecifications zeroes requiredCount just before calling it.
     */
    private void initSpecifications() {
        for (Specifications specification : this.specifications) {
            if (specification.isRequired()) {
                this.requiredCount++;
            }
            for (SpecificationSubItem subItem : specification.getList()) {
                if (subItem.isIsDefaultSelected()) {
                    specification.setSelectedCount(specification.getSelectedCount() + 1);
                }
            }
        }
    }

    /**
     * Paints every dot gray, then paints the dot at indexDot with the logo color. An index past
     * the last dot makes getChildAt return null, so no dot is highlighted then.
     */
    private void highlightDot(LinearLayout linearLayout, int indexDot) {
        if (linearLayout.getChildCount() > 0) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                TextView textView = (TextView) linearLayout.getChildAt(i);
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_gray_trans, null));
            }
            TextView textView2 = (TextView) linearLayout.getChildAt(indexDot);
            if (textView2 != null) {
                textView2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_logo, null));
            }
        }
    }

    /**
     * Reloads the cart and then opens the cart screen. Both paths hide the progress dialog and
     * clear cartBusy; a failure also logs.
     */
    private void refreshCart() {
        ApiClient2.getClient().create(ApiInterface.class).getCart(ApiClient2.makeJSONRequestBody(getCommonParams())).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable th) {
                AppLog.handleException("HOME_FRAGMENT", th);
                AppUtils.removeProgressDialog();
                ItemDetailActivitynew.this.cartBusy = false;
            }

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                AppUtils.removeProgressDialog();
                // The parsed cart is stored before navigating, so the cart screen opens after this
                // response is handled.
                ItemDetailActivitynew.this.apiUtils.parseCart(response);
                ItemDetailActivitynew.this.goToCartActivity();
                ItemDetailActivitynew.this.cartBusy = false;
            }
        });
    }

    /**
     * Counts star ratings and text reviews from ratingsList and fills the bars, counts, average
     * and review list. Each rate string is rounded to the nearest star, so "4.6" counts as a 5. A
     * record with empty review text still counts toward the stars and the sum but is not listed as
     * a review.
     */
    private void populateReviews() {
        this.reviewsList = new ArrayList<>();
        NumberFormat format = new DecimalFormat("#.#");
        float ratingSum = 0.0f;
        int oneStars = 0;
        int twoStars = 0;
        int threeStars = 0;
        int fourStars = 0;
        int fiveStars = 0;
        int reviewsTotal = 0;
        for (ReviewandRatings data : this.ratingsList) {
            if (!data.getReview().equals("")) {
                reviewsTotal++;
                Reviews newReview = new Reviews();
                newReview.setReviewDate(data.getRateDate());
                newReview.setReviewInfo(data.getReview());
                newReview.setReviewRate(data.getRate());
                this.reviewsList.add(newReview);
            }
            // A rate that rounds outside 1 to 5, such as "0.4", goes into no star count but still
            // adds to ratingSum.
            int rate = Math.round(Float.parseFloat(data.getRate().trim()));
            ratingSum += Float.parseFloat(data.getRate());
            if (rate == 1) {
                oneStars++;
            } else if (rate == 2) {
                twoStars++;
            } else if (rate == 3) {
                threeStars++;
            } else if (rate == 4) {
                fourStars++;
            } else if (rate == 5) {
                fiveStars++;
            }
        }
        // Percentages and the average divide by the item's stored rate count, not by the size of
        // ratingsList.
        int itemRateCount = this.currentItem.getItem_rate_count();
        this.oneStarCountText.setText(String.valueOf(oneStars));
        this.twoStarCountText.setText(String.valueOf(twoStars));
        this.threeStarCountText.setText(String.valueOf(threeStars));
        this.fourStarCountText.setText(String.valueOf(fourStars));
        this.fiveStarCountText.setText(String.valueOf(fiveStars));
        this.reviewAndRatingText.setText(this.currentItem.getItem_rate_count() + " Ratings & " + reviewsTotal + " Reviews");
        if (itemRateCount > 0) {
            // Integer percentages: 3 one-star ratings out of a rate count of 8 give 300 / 8 = 37.
            int oneStarsPercent = (oneStars * 100) / itemRateCount;
            int twoStarsPercent = (twoStars * 100) / itemRateCount;
            int threeStarsPercent = (threeStars * 100) / itemRateCount;
            int fourStarsPercent = (fourStars * 100) / itemRateCount;
            int fiveStarsPercent = (fiveStars * 100) / itemRateCount;
            this.fiveStarBar.setProgress(fiveStarsPercent);
            this.fourStarBar.setProgress(fourStarsPercent);
            this.threeStarBar.setProgress(threeStarsPercent);
            this.twoStarBar.setProgress(twoStarsPercent);
            this.oneStarBar.setProgress(oneStarsPercent);
            // With rates "4" and "5" and a rate count of 2, ratingSum becomes 4.5, shown as
            // "4.5/5". With a count of 0 the sum is shown without dividing.
            ratingSum /= (float) itemRateCount;
        }
        String formatedRate = format.format(ratingSum);
        this.reviewAverageText.setText(Html.fromHtml("<b>" + formatedRate + "</b>/5"));
        // Rounds to one decimal for the bar: 4.47 × 10 = 44.7, rounded to 45, giving 4.5.
        this.ratingBar.setRating(Math.round(ratingSum * 10.0f) / 10.0f);
        // With no text reviews the list is hidden, though the star breakdown above stays filled.
        if (this.reviewsList.size() != 0) {
            this.reviewsRecycler.setVisibility(View.VISIBLE);
            this.reviewsAdapter = new ReviewAdapter(this, this.reviewsList, 0);
            this.reviewsRecycler.setLayoutManager(new LinearLayoutManager(this));
            this.reviewsRecycler.setAdapter(this.reviewsAdapter);
            return;
        }
        this.reviewsRecycler.setVisibility(View.GONE);
    }

    /**
     * Posts the product id and lets apiUtils parse the reply. The section is refreshed through
     * updateSimilarVisibility, which reads cart.getSimilarProducts rather than this response body.
     * A network failure leaves the section as it was.
     */
    private void loadSimilarProducts(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item_product_id", id);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class).getSimilarProducts(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<similarProductsResponse>() {
            @Override
            public void onFailure(Call<similarProductsResponse> call, Throwable th) {
            }

            @Override
            public void onResponse(Call<similarProductsResponse> call, Response<similarProductsResponse> response) {
                if (ItemDetailActivitynew.this.apiUtils.parseSimilarProducts(response)) {
                    // A parsed response that reports failure or has no items returns without
                    // touching the section.
                    if (!response.body().getSuccess() || response.body().getItems() == null || response.body().getItems().isEmpty()) {
                        return;
                    }
                    ItemDetailActivitynew.this.updateSimilarVisibility();
                    return;
                }
                AppUtils.removeProgressDialog();
                ItemDetailActivitynew.this.updateSimilarVisibility();
            }
        });
    }

    /**
     * Shows the similar-products block as a 3-column grid over cart.getSimilarProducts. It builds
     * a new adapter on every call.
     */
    private void setupSimilarProducts() {
        this.similarProductsLayout.setVisibility(View.VISIBLE);
        this.similarProductsRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        SimilarProductAdapter newItemsAdapter = new SimilarProductAdapter(this, this.cart.getSimilarProducts()) {
            @Override
            public void onSimilarProductSelected(View view, int pos) {
                // Products with a total_quantity below 1 don't react to taps.
                if (ItemDetailActivitynew.this.cart.getSimilarProducts().get(pos).getTotal_quantity() >= 1.0d) {
                    // Reopen this screen for the chosen product
                    ItemDetailActivitynew.this.finish();
                    ItemDetailActivitynew.this.overridePendingTransition(0, 0);
                    // Reuses this screen's own intent, so other extras such as isItemNotification
                    // carry over with the new itemId.
                    ItemDetailActivitynew.this.getIntent().putExtra("itemId", ItemDetailActivitynew.this.cart.getSimilarProducts().get(pos).getId());
                    ItemDetailActivitynew.this.startActivity(ItemDetailActivitynew.this.getIntent());
                    ItemDetailActivitynew.this.overridePendingTransition(0, 0);
                }
            }
        };
        this.similarProductsAdapter = newItemsAdapter;
        this.similarProductsRecycler.setAdapter(new AdapterHost(new ItemAdapterWrapper(newItemsAdapter)));
    }

    /**
     * Posts the rating with the item id, the mart user id and both date strings. Any successful
     * HTTP reply reloads the item detail, so the new counts and reviews appear; a failure changes
     * nothing on screen.
     */
    private void submitReview(String rate, String review, String rateDate, String addedDate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemID", this.currentItem.getId());
            jsonObject.put("userID", this.session.getMartUserId());
            jsonObject.put("rate", rate);
            jsonObject.put("review", review);
            jsonObject.put("rateDate", rateDate);
            jsonObject.put("addedDate", addedDate);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class).add_item_review(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<RatingReviewResponse>() {
            @Override
            public void onFailure(Call<RatingReviewResponse> call, Throwable th) {

            }

            @Override
            public void onResponse(Call<RatingReviewResponse> call, Response<RatingReviewResponse> response) {
                if (response.isSuccessful()) {
                    ItemDetailActivitynew.this.loadItemDetail(ItemDetailActivitynew.this.currentItem.getId());
                }
            }
        });
    }

    /**
     * Shows the variations label and list when there are variations; a later call with none leaves
     * them as they were. The adapter is built once, and later calls only notify it of the refilled
     * list.
     */
    private void setupVariations() {
        if (this.variationItems.size() > 0) {
            this.variationsLabel.setVisibility(View.VISIBLE);
            this.variationsRecycler.setVisibility(View.VISIBLE);
        }
        VariationAdapter adapter = this.variationsAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            this.variationsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            this.variationsAdapter = new VariationAdapter(this.variationItems, this) {
                // Picking a variation restarts this screen with the variation's id, the same way a
                // similar product does.
                @Override
                public void onVariationSelected(View view, int pos) {
                    ItemDetailActivitynew.this.finish();
                    ItemDetailActivitynew.this.overridePendingTransition(0, 0);
                    ItemDetailActivitynew.this.getIntent().putExtra("itemId", ItemDetailActivitynew.this.variationItems.get(pos).getId());
                    ItemDetailActivitynew.this.startActivity(ItemDetailActivitynew.this.getIntent());
                    ItemDetailActivitynew.this.overridePendingTransition(0, 0);
                }
            };
            this.variationsRecycler.setAdapter(this.variationsAdapter);
        }
    }

    /**
     * Shows the progress dialog and posts the item id. The progress dialog is removed on every
     * response and on failure, but the shimmer placeholder is stopped only when a response
     * arrives.
     */
    private void loadItemDetail(String itemId) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item_id", itemId);
            AppLog.log(" item_idx", itemId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class).getEItemsListDetail(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<EItemsDetailResponse>() {
            @Override
            public void onFailure(Call<EItemsDetailResponse> call, Throwable th) {
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<EItemsDetailResponse> call, Response<EItemsDetailResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() && response.body().getItem() != null) {
                        ItemDetailActivitynew.this.shimmerView.stopShimmer();
                        ItemDetailActivitynew.this.shimmerView.setVisibility(View.GONE);
                        // Must come first: every step below reads currentItem.
                        ItemDetailActivitynew.this.setCurrentItem(response.body().getItem());
                        if (!ItemDetailActivitynew.this.currentItem.getReview().isEmpty()) {
                            ItemDetailActivitynew.this.ratingReviewsLayout.setVisibility(View.GONE);
                        }
                        // Assigned before populateReviews runs further down, which iterates it.
                        ItemDetailActivitynew.this.ratingsList = ItemDetailActivitynew.this.currentItem.getReview();
                        ItemDetailActivitynew.this.storeJson = response.body().getStore();
                        ItemDetailActivitynew.this.productJson = response.body().getProduct();
                        ItemDetailActivitynew.this.totalRatesText.setText(String.valueOf(ItemDetailActivitynew.this.currentItem.getItem_rate_count()));
                        ItemDetailActivitynew.this.ratingsText.setText(ItemDetailActivitynew.this.currentItem.getItem_rate_count() + " " + ItemDetailActivitynew.this.getResources().getString(R.string.text_rating));
                        if (ItemDetailActivitynew.this.currentItem.isIs_drop_shipping()) {
                            ItemDetailActivitynew.this.dropShippingText.setVisibility(View.VISIBLE);
                            ItemDetailActivitynew.this.dropShippingDaysText.setVisibility(View.VISIBLE);
                            ItemDetailActivitynew.this.dropShippingText.setText("Shipped from aboard");
                            ItemDetailActivitynew.this.dropShippingDaysText.setText(String.valueOf(ItemDetailActivitynew.this.currentItem.getDrop_shipping_days() + " days"));
                        }
                        ItemDetailActivitynew.this.buyButton.setText(ItemDetailActivitynew.this.getResources().getString(R.string.text_buy_now));
                        ItemDetailActivitynew.this.buyButton.setVisibility(View.VISIBLE);
                        // Cleared and refilled in place because the pager and thumbnail adapters
                        // built in setupImageSlider hold this list.
                        ItemDetailActivitynew.this.imageUrls.clear();
                        ItemDetailActivitynew.this.itemName = ItemDetailActivitynew.this.currentItem.getName().toString();
                        ItemDetailActivitynew.this.imageUrls.addAll(ItemDetailActivitynew.this.currentItem.getImageUrl());
                        // The web view appears if either HTML field is set; getDetails wins when
                        // both are, and getDetailsSo is used otherwise.
                        if (!TextUtils.isEmpty(ItemDetailActivitynew.this.currentItem.getDetails()) || !TextUtils.isEmpty(ItemDetailActivitynew.this.currentItem.getDetailsSo())) {
                            ItemDetailActivitynew.this.detailsWebView.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(ItemDetailActivitynew.this.currentItem.getDetails())) {
                                ItemDetailActivitynew.this.detailsWebView.loadData(ItemDetailActivitynew.this.currentItem.getDetails(), "text/html", null);
                            } else if (!TextUtils.isEmpty(ItemDetailActivitynew.this.currentItem.getDetailsSo())) {
                                ItemDetailActivitynew.this.detailsWebView.loadData(ItemDetailActivitynew.this.currentItem.getDetailsSo(), "text/html", null);
                            }
                        }
                        // The first image is loaded only when the item has at least one image URL.
                        if (!ItemDetailActivitynew.this.currentItem.getImageUrl().isEmpty()) {
                            Glide.with(ItemDetailActivitynew.this.getApplicationContext()).load(ItemDetailActivitynew.this.currentItem.getImageUrl().get(0)).centerCrop().placeholder(R.drawable.ic_no_image).into(ItemDetailActivitynew.this.sliderImage);
                        }
                        // Cleared before refilling so a reload doesn't repeat earlier variations.
                        ItemDetailActivitynew.this.variationItems.clear();
                        for (Item data : response.body().getVariations()) {
                            ItemDetailActivitynew.this.variationItems.add(data);
                        }
                        ItemDetailActivitynew.this.itemDetail = ItemDetailActivitynew.this.currentItem.getName();
                        ItemDetailActivitynew.this.itemPriceLayout.setVisibility(View.VISIBLE);
                        // A discount shows only when the pre-offer price is above the current
                        // price. For example, 200 and 150 give (200 − 150) / 200 × 100 = 25, shown
                        // as 25 followed by the "off" string. Both prices are multiplied by the
                        // session currency rate before formatting: rate 2 turns 150 into 300.
                        if (ItemDetailActivitynew.this.currentItem.getItemPriceWithoutOffer() > ItemDetailActivitynew.this.currentItem.getPrice()) {
                            ItemDetailActivitynew.this.oldPriceText.setVisibility(View.VISIBLE);
                            float percentage = (float) ((ItemDetailActivitynew.this.currentItem.getItemPriceWithoutOffer() - ItemDetailActivitynew.this.currentItem.getPrice()) / ItemDetailActivitynew.this.currentItem.getItemPriceWithoutOffer() * 100.0d);
                            // 16 is Paint.STRIKE_THRU_TEXT_FLAG, which draws the old price struck
                            // through.
                            ItemDetailActivitynew.this.oldPriceText.setPaintFlags(16);
                            if (ItemDetailActivitynew.this.fromNotification) {
                                ItemDetailActivitynew.this.newPriceText.setText(ItemDetailActivitynew.this.session.getCurrencySign() + AppUtils.formatDecimal(ItemDetailActivitynew.this.session.getCurrencyRate() * ItemDetailActivitynew.this.currentItem.getPrice()));
                                ItemDetailActivitynew.this.oldPriceText.setText(ItemDetailActivitynew.this.session.getCurrencySign() + AppUtils.formatDecimal(ItemDetailActivitynew.this.session.getCurrencyRate() * ItemDetailActivitynew.this.currentItem.getItemPriceWithoutOffer()));
                            } else {
                                ItemDetailActivitynew.this.newPriceText.setText(ItemDetailActivitynew.this.session.getCurrencySign() + AppUtils.formatDecimal(ItemDetailActivitynew.this.session.getCurrencyRate() * ItemDetailActivitynew.this.currentItem.getPrice()));
                                ItemDetailActivitynew.this.oldPriceText.setText(ItemDetailActivitynew.this.session.getCurrencySign() + AppUtils.formatDecimal(ItemDetailActivitynew.this.session.getCurrencyRate() * ItemDetailActivitynew.this.currentItem.getItemPriceWithoutOffer()));
                            }
                            ItemDetailActivitynew.this.percentageText.setText(AppUtils.formatDecimal(percentage) + "% " + ItemDetailActivitynew.this.getResources().getString(R.string.text_off));
                        } else {
                            ItemDetailActivitynew.this.newPriceText.setText(ItemDetailActivitynew.this.session.getCurrencySign() + AppUtils.formatDecimal(ItemDetailActivitynew.this.session.getCurrencyRate() * ItemDetailActivitynew.this.currentItem.getPrice()));
                            ItemDetailActivitynew.this.oldPriceText.setVisibility(View.GONE);
                            ItemDetailActivitynew.this.percentageText.setVisibility(View.GONE);
                        }
                        ItemDetailActivitynew.this.itemNameText.setText(ItemDetailActivitynew.this.currentItem.getName());
                        if (ItemDetailActivitynew.this.currentItem.getStatus() != null && !ItemDetailActivitynew.this.currentItem.getStatus().isEmpty()) {
                            ItemDetailActivitynew.this.itemStatusText.setText(ItemDetailActivitynew.this.currentItem.getStatus());
                            ItemDetailActivitynew.this.itemStatusText.setVisibility(View.VISIBLE);
                        }
                        // Runs after imageUrls is refilled so the dots and pager match the new
                        // images.
                        ItemDetailActivitynew.this.setupImageSlider();
                        ItemDetailActivitynew.this.setupVariations();
                        ItemDetailActivitynew.this.loadSimilarProducts(ItemDetailActivitynew.this.currentItem.getProductId());
                        // setupSpecifications assigns specifications only when the item has option
                        // groups; the assignment below sets it in every case, so recalculatePrice
                        // and buyItem iterate an empty list instead of null.
                        ItemDetailActivitynew.this.setupSpecifications();
                        ItemDetailActivitynew.this.specifications = ItemDetailActivitynew.this.currentItem.getSpecifications();
                        // Creates store, which is read by the badge checks below.
                        ItemDetailActivitynew.this.loadStoreInfo();
                        ItemDetailActivitynew.this.populateReviews();
                        // Recomputes the total and the buy button wiring after the option groups
                        // are set up.
                        ItemDetailActivitynew.this.recalculatePrice();
                        if (ItemDetailActivitynew.this.store.isIs_genuine_products()) {
                            ItemDetailActivitynew.this.genuineProductsText.setVisibility(View.VISIBLE);
                        }
                        if (ItemDetailActivitynew.this.store.isIs_brand_certified_seller()) {
                            ItemDetailActivitynew.this.brandCertifiedText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppLog.log("bbbbbbbbbbbbbb", "1");
                        ItemDetailActivitynew.this.shimmerView.stopShimmer();
                        ItemDetailActivitynew.this.shimmerView.setVisibility(View.GONE);
                        // When the server finds no item, the content and buy button are hidden and
                        // the empty layout is shown; an HTTP error below does the same.
                        ItemDetailActivitynew.this.mainLayout.setVisibility(View.GONE);
                        ItemDetailActivitynew.this.buyButton.setVisibility(View.GONE);
                        ItemDetailActivitynew.this.emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppLog.log("bbbbbbbbbbbbbb", "2");
                    ItemDetailActivitynew.this.shimmerView.stopShimmer();
                    ItemDetailActivitynew.this.shimmerView.setVisibility(View.GONE);
                    ItemDetailActivitynew.this.mainLayout.setVisibility(View.GONE);
                    ItemDetailActivitynew.this.buyButton.setVisibility(View.GONE);
                    ItemDetailActivitynew.this.emptyLayout.setVisibility(View.VISIBLE);
                }
                AppUtils.removeProgressDialog();
            }
        });
    }

    /**
     * Builds the details list adapter once over detailAttributes, ignoring row taps; later calls
     * only notify it. onCreate calls it before any detail data arrives.
     */
    private void setupAttributes() {
        ItemAttributeAdapter adapter = this.attributesAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            this.detailsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            this.attributesAdapter = new ItemAttributeAdapter(this.detailAttributes, getApplicationContext(), 1) {
                @Override
                public void onAttributeSelected(View view, int pos) {
                }
            };
            this.detailsRecycler.setAdapter(this.attributesAdapter);
        }
    }

    /**
     * Redraws the dots for the current image count on every call. The pager and thumbnail
     * adapters, the slider click handler and the page listener are set up only on the first call,
     * sharing imageUrls; later calls just notify the pager.
     */
    private void setupImageSlider() {
        createDots(this.dotsLayout, this.imageUrls.size());
        ImagePagerAdapter viewPagerAdapter = this.pagerAdapter;
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
            return;
        }
        this.pagerAdapter = new ImagePagerAdapter(this, this.imageUrls);
        this.imagesAdapter = new ImageThumbnailAdapter(this, this.imageUrls);
        this.imagesPager.setAdapter(this.pagerAdapter);
        // An empty product id makes loadSliderImage use imageUrls and also points images at it for
        // the full-screen screen.
        loadSliderImage("", this.imageUrls);
        this.sliderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imagesIntent = new Intent(ItemDetailActivitynew.this.getApplicationContext(), ImageDetailActivity.class);
                imagesIntent.putStringArrayListExtra("Images", ItemDetailActivitynew.this.images);
                ItemDetailActivitynew.this.startActivity(imagesIntent);
            }
        });
        this.imagesRecycler.setAdapter(this.imagesAdapter);
        this.imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlights the dot of the page being scrolled, so the indicator follows a swipe
                // as it happens.
                ItemDetailActivitynew.this.highlightDot(ItemDetailActivitynew.this.dotsLayout, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // When slideIndex passes the image count, it goes back to 0, dot 0 is highlighted,
                // slideIndex ends at 1 after the post-increment, and the pager scrolls to page 0.
                if (ItemDetailActivitynew.this.slideIndex > ItemDetailActivitynew.this.imageUrls.size()) {
                    ItemDetailActivitynew.this.slideIndex = 0;
                    ItemDetailActivitynew.this.highlightDot(ItemDetailActivitynew.this.dotsLayout, ItemDetailActivitynew.this.slideIndex++);
                    ItemDetailActivitynew.this.imagesPager.setCurrentItem(0, true);
                }
            }
        });
    }

    /**
     * Starts the detail request only when the intent has extras; without them no request is made
     * and the shimmer placeholder keeps showing. Reading fromNotification after enqueueing still
     * works, because the request's callback runs later on the main thread.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            loadItemDetail(getIntent().getStringExtra("itemId"));
            fromNotification = getIntent().getBooleanExtra("isItemNotification", false);
        }
    }

    /**
     * Runs only for items with option groups. The order matters: requiredCount is reset,
     * initSpecifications counts required groups and default selections, and recalculatePrice then
     * wires the buy button from those counts before the list is shown.
     */
    private void setupSpecifications() {
        if (this.currentItem.getSpecifications().size() != 0) {
            this.specificationLayout.setVisibility(View.VISIBLE);
            this.specifications = this.currentItem.getSpecifications();
            updatePrice(this.currentItem.getPrice());
            this.requiredCount = 0;
            initSpecifications();
            recalculatePrice();
            this.specificationAdapter = new SpecificationAdapter(this, (ArrayList) this.specifications);
            this.specificationRecycler.setLayoutManager(new LinearLayoutManager(this));
            this.specificationRecycler.setNestedScrollingEnabled(false);
            this.specificationRecycler.setAdapter(this.specificationAdapter);
        }
    }

    /**
     * Shown when the cart holds goods from another store. A new dialog is made only if none is
     * showing; OK calls clearCart, which retries the purchase once the cart is emptied, and Cancel
     * just dismisses.
     */
    private void showCartConflictDialog() {
        Dialog dialog = this.cartConflictDialog;
        if (dialog == null || !dialog.isShowing()) {
            Dialog dialog2 = this.cartConflictDialog;
            if (dialog2 == null || !dialog2.isShowing()) {
                ConfirmDialog conflictDialog = new ConfirmDialog(this, getResources().getString(R.string.text_attention), getResources().getString(R.string.msg_other_store_item_in_cart1), getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel)) {
                    @Override
                    public void onNegativeClick() {
                        ItemDetailActivitynew.this.cartConflictDialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick() {
                        ItemDetailActivitynew.this.clearCart();
                        ItemDetailActivitynew.this.cartConflictDialog.dismiss();
                    }
                };
                this.cartConflictDialog = conflictDialog;
                if (conflictDialog.isShowing()) {
                    return;
                }
                this.cartConflictDialog.show();
            }
        }
    }

    /**
     * Builds a full-width, title-less rating dialog. The item's first image is shown when it has
     * one, and submitting requires a star rating above zero.
     */
    private void showRatingDialog() {
        final Dialog dialog = new Dialog(this);
        final Window window = dialog.getWindow();
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.rating_review_layout);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; these attributes are applied to the window
        // at the end, after show.
        lp.width = -1;
        lp.height = -2;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.llCloseDialog);
        MyFontTextView itembelongstoProviderTextView = (MyFontTextView) dialog.findViewById(R.id.tvProviderNameFeedback);
        CircleImageView itemImage = (CircleImageView) dialog.findViewById(R.id.ivItemImage);
        final MyFontEdittextView writeReviewEditText = (MyFontEdittextView) dialog.findViewById(R.id.tvReview);
        MyFontButton submitButton = (MyFontButton) dialog.findViewById(R.id.btnSubmitRatingReview);
        if (this.currentItem.getImageUrl() != null && !this.currentItem.getImageUrl().isEmpty()) {
            Glide.with(this).load(this.currentItem.getImageUrl().get(0)).placeholder(R.drawable.ic_no_image).into(itemImage);
        }
        final RatingBar rb = (RatingBar) dialog.findViewById(R.id.ratingBar);
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rb.getRating() == 0.0f) {
                    Toast.makeText(ItemDetailActivitynew.this, "Please, give rate", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Formats one instant two ways, as day-short month-year for rateDate and
                // year/month/day for addedDate; the review text may be empty.
                Calendar lCalendar = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat addeddateFormat = new SimpleDateFormat("yyyy/MM/dd");
                ItemDetailActivitynew.this.submitReview(String.valueOf(rb.getRating()), writeReviewEditText.getText().toString(), format.format(lCalendar.getTime()), addeddateFormat.format(lCalendar.getTime()));
                dialog.dismiss();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setAttributes(lp);
    }

    private void updatePrice(Double itemPrice) {
        if (this.currentItem.getCurrency() != null) {
            this.session.getCurrency();
            this.apiUtils.decimalFormat.format(itemPrice);
        } else {
            this.session.getCurrency();
            this.apiUtils.decimalFormat.format(itemPrice);
        }
        this.buyButton.setText(getResources().getString(R.string.text_buy_now));
    }

    /**
     * Fills the seller name and a new Store from storeJson. Any missing key or wrong type throws,
     * and the exception is swallowed, so the fields set before that point remain.
     */
    private void loadStoreInfo() {
        try {
            this.sellerNameText.setText(this.storeJson.get("name").getAsString());
            this.store = new Store();
            // The two badge flags are read only when is_brand_certified_seller is present;
            // otherwise they stay at the Store's defaults.
            if (this.storeJson.get("is_brand_certified_seller") != null) {
                this.store.setIs_brand_certified_seller(this.storeJson.get("is_brand_certified_seller").getAsBoolean());
                this.store.setIs_genuine_products(this.storeJson.get("is_genuine_products").getAsBoolean());
            }
            this.store.setAddress(this.storeJson.get("address").getAsString());
            this.store.setPhone(this.storeJson.get("phone").getAsString());
            this.store.setCountryPhoneCode(this.storeJson.get("country_phone_code").getAsString());
            this.store.setEmail(this.storeJson.get("email").getAsString());
            this.store.setName(this.storeJson.get("name").getAsString());
            this.store.setDiscriptions(this.storeJson.get("Discriptions").getAsString());
            this.store.setStore_type(this.storeJson.get("store_type").getAsInt());
            // Copies the first two entries of the location array in order; an array shorter than 2
            // throws into the catch above.
            JsonArray location = this.storeJson.get("location").getAsJsonArray();
            List<Double> locationLatLng = new ArrayList<>();
            locationLatLng.add(location.get(0).getAsDouble());
            locationLatLng.add(location.get(1).getAsDouble());
            this.store.setLocation(locationLatLng);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens the system share chooser with a plain-text message ending in the item id; does nothing
     * before an item has loaded.
     */
    private void shareItem() {
        if (this.currentItem != null) {
            String shareMessage = "https://mart.store.example//product_detail/" + this.currentItem.getId();
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.msg_share)));
        }
    }

    /**
     * Hides the label and grid when the cart's similar-products list is empty; otherwise shows
     * them and rebuilds the grid adapter.
     */
    private void updateSimilarVisibility() {
        if (this.cart.getSimilarProducts().isEmpty()) {
            this.similarProductsLabel.setVisibility(View.GONE);
            this.similarProductsRecycler.setVisibility(View.GONE);
            return;
        }
        this.similarProductsLabel.setVisibility(View.VISIBLE);
        this.similarProductsRecycler.setVisibility(View.VISIBLE);
        setupSimilarProducts();
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Posts the cart id with the common params to empty the server cart. On success it clears the
     * local cart, resets the badge count and calls buyItem to add this item. A server rejection
     * shows the error toast, and a network failure only hides the progress dialog.
     */
    protected void clearCart() {
        AppUtils.showProgressDialog(this, false);
        ApiInterface apiService = ApiClient2.getClient().create(ApiInterface.class);
        JSONObject params = getCommonParams();
        try {
            params.put("cart_id", this.cart.getCartId());
            apiService.clearCart(ApiClient2.makeJSONRequestBody(params)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable th) {
                    AppLog.handleException("PRODUCT_SPE_ACTIVITY", th);
                    AppUtils.removeProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.removeProgressDialog();
                    if (ItemDetailActivitynew.this.apiUtils.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            ItemDetailActivitynew.this.cart.clearCart();
                            ItemDetailActivitynew.this.resetCartCount();
                            ItemDetailActivitynew.this.buyItem();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ItemDetailActivitynew.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLog.handleException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }

    /**
     * An empty product_id selects the activity's own imageUrls; otherwise the passed list is used.
     * Either way, the first entry is loaded; an empty own list loads nothing, while a passed list
     * must not be empty.
     */
    public void loadSliderImage(String product_id, ArrayList<String> imageUrls) {
        if (product_id.isEmpty()) {
            this.images = this.imageUrls;
            if (this.images.isEmpty()) {
                return;
            }
            Glide.with(getApplicationContext()).load(this.images.get(0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)).into(this.sliderImage);
            return;
        }
        this.images = imageUrls;
        Glide.with(getApplicationContext()).load(this.images.get(0)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().apply(new RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)).into(this.sliderImage);
    }

    /**
     * Both this and setProgressVisible map true to showing the progress view and false to hiding
     * it.
     */
    @Override
    public void setLoading(boolean busy) {
        if (busy) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onStatusMessage(String labName, int cartCount) {
    }

    @Override
    public void setProgressVisible(boolean busy) {
        if (busy) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * Looks up every view; it must run after setContentView and before anything touches these
     * fields. It starts the shimmer placeholder that loadItemDetail stops, hides the warranty
     * block, and gives the thumbnails a horizontal list (orientation 0).
     */
    protected void bindViews() {
        this.specificationRecycler = findViewById(R.id.rcvSpecificationItemEcom);
        this.similarProductsRecycler = findViewById(R.id.rcvSimilarProducts);
        this.variationsRecycler = findViewById(R.id.rcvVariations);
        this.reviewsRecycler = findViewById(R.id.rcvReviews);
        this.buyButton = findViewById(R.id.btnBuy);
        this.toolbarRightIcon = findViewById(R.id.ivToolbarRightIcon3);
        this.itemNameText = findViewById(R.id.tvItemName);
        this.itemStatusText = findViewById(R.id.tvItemStatus);
        this.variationsLabel = findViewById(R.id.tvVariations);
        this.detailsRecycler = findViewById(R.id.rcvDetails);
        this.detailsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        this.oldPriceText = findViewById(R.id.tvOldPrice);
        this.newPriceText = findViewById(R.id.tvNewPrice);
        this.percentageText = findViewById(R.id.tvPercentage);
        this.similarProductsLabel = findViewById(R.id.tvSimilarProducts);
        this.authorizedSellerText = findViewById(R.id.tvAuthorizedSeller);
        this.sellerNameText = findViewById(R.id.tvSellerName);
        this.viewDetailText = findViewById(R.id.tvViewDetail);
        this.shareText = findViewById(R.id.tvShare);
        this.genuineProductsText = findViewById(R.id.tvGenuineProducts);
        this.brandCertifiedText = findViewById(R.id.tvBrandCertifiedSeller);
        this.dropShippingDaysText = findViewById(R.id.tvdrop_shipping_days);
        this.dropShippingText = findViewById(R.id.tvis_drop_shipping);
        this.giveRateText = findViewById(R.id.tvGiveRate);
        this.detailsLayout = findViewById(R.id.lydetails);
        this.productHighlightsText = findViewById(R.id.tvProductHihlights);
        this.detailsWebView = findViewById(R.id.simpleWebView);
        this.imagesPager = findViewById(R.id.vwPagerImages);
        this.dotsLayout = findViewById(R.id.llDots);
        this.ratingReviewsLayout = findViewById(R.id.llRatingReviews);
        this.specificationLayout = findViewById(R.id.llSpecification);
        this.similarProductsLayout = findViewById(R.id.llSimilarProducts);
        this.itemPriceLayout = findViewById(R.id.llItemPrice);
        this.bodyLayout = findViewById(R.id.bady);
        this.warrantyLayout = findViewById(R.id.llWarranty);
        this.warrantyLayout.setVisibility(View.GONE);
        this.ratingBar = findViewById(R.id.ratingBar);
        this.fiveStarBar = findViewById(R.id.bar5Star);
        this.fourStarBar = findViewById(R.id.bar4Star);
        this.threeStarBar = findViewById(R.id.bar3Star);
        this.twoStarBar = findViewById(R.id.bar2Star);
        this.oneStarBar = findViewById(R.id.bar1Star);
        this.reviewAverageText = findViewById(R.id.tvReviewAverage);
        this.fiveStarCountText = findViewById(R.id.tv5StarCount);
        this.fourStarCountText = findViewById(R.id.tv4StarCount);
        this.threeStarCountText = findViewById(R.id.tv3StarCount);
        this.twoStarCountText = findViewById(R.id.tv2StarCount);
        this.oneStarCountText = findViewById(R.id.tv1StarCount);
        this.infoTab = findViewById(R.id.tvInfo);
        this.descriptionTab = findViewById(R.id.tvdescrip);
        this.reviewTab = findViewById(R.id.tvreview);
        this.reviewAndRatingText = findViewById(R.id.tvReviewandRating);
        this.totalRatesText = findViewById(R.id.tvTotalRates);
        this.ratingsText = findViewById(R.id.tvRatings);
        this.sliderImage = findViewById(R.id.image_slider);
        this.imagesRecycler = findViewById(R.id.rcvimages);
        this.infoLayout = findViewById(R.id.info_layout);
        this.authorisedSellerLayout = findViewById(R.id.authorised_seller_layout);
        this.shippingLayout = findViewById(R.id.shipping_layout);
        this.shimmerView = findViewById(R.id.shimmer_view);
        this.mainLayout = findViewById(R.id.llMain);
        this.emptyLayout = findViewById(R.id.llEmpty);
        this.shimmerView.setVisibility(View.VISIBLE);
        this.shimmerView.startShimmer();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), 0, false);
        this.imagesRecycler.setLayoutManager(layoutManager);
    }

    /**
     * Starts from the base price, adds the price of each selected option, and multiplies by
     * quantity. For example, price 100 with options at 20 and 5 and quantity 2 gives (100 + 20 +
     * 5) × 2 = 250, which is kept in totalPrice.
     */
    public void recalculatePrice() {
        this.totalPrice = this.currentItem.getPrice();
        int counter = 0;
        for (Specifications specification : this.specifications) {
            for (SpecificationSubItem subItem : specification.getList()) {
                if (subItem.isIsDefaultSelected()) {
                    Double subItemPrice = subItem.getPrice();
                    this.totalPrice += subItemPrice;
                }
            }

            // A required group counts as satisfied when its selected count is at least range, not
            // above maxRange (0 means no upper limit), and not zero. Range 1, maxRange 0 and 1
            // selected is satisfied; 0 selected never is.
            if (specification.isRequired()) {
                if (specification.getSelectedCount() >= specification.getRange() && (specification.getMaxRange() == 0 || specification.getSelectedCount() <= specification.getMaxRange()) && specification.getSelectedCount() != 0) {
                    counter++;
                }
            }
        }
        // The buy button only gets this activity as its click listener when every required group
        // is satisfied; otherwise the listener is removed and taps do nothing.
        if (counter == this.requiredCount) {
            this.buyButton.setOnClickListener(this);
        } else {
            this.buyButton.setOnClickListener(null);
        }
        updatePrice(this.totalPrice *= (double) this.quantity);
    }

    /**
     * Single-choice selection within one group: clears every option's selected flag, selects the
     * one at position and sets the group's count to 1. It then refreshes the rows from
     * superPosition onward and recomputes the total, which may enable or disable buying.
     */
    public void selectSpecOption(int superPosition, int position, int quantity) {
        List<SpecificationSubItem> spSpecOP = this.specifications.get(superPosition).getList();
        for (SpecificationSubItem subItem : spSpecOP) {
            subItem.setIsDefaultSelected(false);
        }
        spSpecOP.get(position).setIsDefaultSelected(true);
        this.specifications.get(superPosition).setSelectedCount(1);
        SpecificationAdapter adapter = this.specificationAdapter;
        adapter.notifyItemRangeChanged(superPosition, adapter.getItemCount());
        recalculatePrice();
    }

    public void setCurrentItem(Item item) {
        this.currentItem = item;
    }

    /**
     * super.onBackPressed runs first; then a launch from a notification opens the home screen, and
     * any other launch plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.fromNotification) {
            goToHomeActivity();
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Handles the buy button (wired by recalculatePrice), the toolbar cart icon and the share
     * label.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btnBuy) {
            if (id != R.id.ivToolbarRightIcon3) {
                if (id == R.id.tvShare) {
                    Toast.makeText(this, getResources().getString(R.string.text_shared), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            } else {
                goToCartActivity();
                return;
            }
        }
        // With no store id on the cart, buying proceeds unless a purchase is in flight. With one,
        // a filled cart outside market-store mode asks for confirmation through the conflict
        // dialog; otherwise buying proceeds unless busy.
        if (TextUtils.isEmpty(this.cart.getCartStoreId())) {
            if (this.cartBusy) {
                return;
            }
            buyItem();
        } else if (this.session.isCartFilled() && !HomeActivity.isMarketStore) {
            showCartConflictDialog();
        } else if (!this.cartBusy) {
            buyItem();
        }
    }

    /**
     * Inflates the layout and toolbar, binds the views, creates the lists the response handlers
     * fill, and then starts the detail request through readIntentExtras. The remaining setup hides
     * rating for logged-out users, shows the stored cart count and wires the detail, share, rate
     * and tab listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);
        initToolbar();
        setBackButtonVisible(true);
        // 4 is View.TEXT_ALIGNMENT_CENTER.
        this.toolbarTitle.setTextAlignment(4);
        this.toolbarTitle.setPadding(75, 0, 0, 0);
        bindViews();
        this.itemsList = new ArrayList<>();
        this.imageUrls = new ArrayList<>();
        this.images = new ArrayList<>();
        this.variationItems = new ArrayList<>();
        this.itemAttributes = new ArrayList<>();
        this.detailAttributes = new ArrayList<>();
        this.reviewsList = new ArrayList<>();
        this.storeJson = new JsonObject();
        this.spareJson = new JsonObject();
        this.productJson = new JsonObject();
        readIntentExtras();
        setupAttributes();
        if (!isLoggedIn()) {
            this.giveRateText.setVisibility(View.GONE);
        }
        // The badge is set only for a non-empty, non-zero stored count; the empty check guards
        // parseInt.
        if (!this.session.getCartCount().equals("") && Integer.parseInt(this.session.getCartCount()) != 0) {
            setCartCount(Integer.parseInt(this.session.getCartCount()));
        }
        this.toolbarTitle.setTextColor(Color.parseColor("#121111"));
        this.viewDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialogIntent = new Intent(ItemDetailActivitynew.this, ViewProductDetailActivity.class);
                dialogIntent.putExtra("productName", ItemDetailActivitynew.this.itemName);
                dialogIntent.putExtra("detail", ItemDetailActivitynew.this.itemDetail);
                dialogIntent.putParcelableArrayListExtra("itemAttributes", ItemDetailActivitynew.this.itemAttributes);
                ItemDetailActivitynew.this.startActivity(dialogIntent);
            }
        });
        this.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetailActivitynew.this.shareItem();
            }
        });
        this.giveRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rating is ignored until an item has loaded, because the dialog reads
                // currentItem's images.
                if (ItemDetailActivitynew.this.currentItem != null) {
                    ItemDetailActivitynew.this.showRatingDialog();
                }
            }
        });
        // The three tabs each show one of the info, shipping and seller layouts, hide the other
        // two, and color the chosen tab with the logo color.
        this.infoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetailActivitynew.this.infoLayout.setVisibility(View.VISIBLE);
                ItemDetailActivitynew.this.authorisedSellerLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.shippingLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.infoTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.color_logo));
                ItemDetailActivitynew.this.descriptionTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
                ItemDetailActivitynew.this.reviewTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
            }
        });
        this.descriptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetailActivitynew.this.infoTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
                ItemDetailActivitynew.this.reviewTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
                ItemDetailActivitynew.this.descriptionTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.color_logo));
                ItemDetailActivitynew.this.authorisedSellerLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.infoLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.shippingLayout.setVisibility(View.VISIBLE);
            }
        });
        this.reviewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemDetailActivitynew.this.infoTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
                ItemDetailActivitynew.this.descriptionTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.gray_color));
                ItemDetailActivitynew.this.reviewTab.setTextColor(ItemDetailActivitynew.this.getResources().getColor(R.color.color_logo));
                ItemDetailActivitynew.this.infoLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.shippingLayout.setVisibility(View.GONE);
                ItemDetailActivitynew.this.authorisedSellerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops the placeholder animation while the screen is paused; onResume starts it again.
        if (this.shimmerView != null) {
            this.shimmerView.stopShimmer();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the toolbar cart badge from the session when returning to the screen, so items
        // added elsewhere show up; onStart does the same.
        if (!this.session.getCartCount().equals("")) {
            if (Integer.parseInt(this.session.getCartCount()) != 0) {
                setCartCount(Integer.parseInt(this.session.getCartCount()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.shimmerView != null) {
            this.shimmerView.startShimmer();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.session.getCartCount().equals("")) {
            if (Integer.parseInt(this.session.getCartCount()) != 0) {
                setCartCount(Integer.parseInt(this.session.getCartCount()));
            }
        }
    }
}
