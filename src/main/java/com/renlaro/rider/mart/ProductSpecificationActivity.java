/*
 * Shows one store item so the user can pick options and a quantity, see the running price, and add
 * the result to a server-side cart. onCreate binds views, reads the item and store settings from
 * the intent, then fills the image pager and the option list and computes the first total. Option
 * selections live in the shared specifications list, and each quantity or option change feeds
 * recalculateTotal, which stores the pre-promotion total in totalAmount. Adding posts the item,
 * reloads the cart and opens the cart screen, while the addingToCart flag blocks repeat taps until
 * a call ends. If the cart holds another store's items, a confirm dialog clears it on the server
 * and then adds the item again.
 */
package com.renlaro.rider.mart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.ProductDetail;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.SpecificationSubItem;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import adapters.ImagePagerAdapter;
import adapters.SpecificationAdapter;

import com.renlaro.rider.components.ConfirmDialog;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.res.ResourcesCompat;

import util.AppLog;
import util.AppUtils;

import api.ApiClient2;

import session.SessionManager;

public class ProductSpecificationActivity extends BaseActivity {


    private CollapsingToolbarLayout collapsingToolbar;

    private MyFontTextView descriptionText;
    private WebView descriptionWebView;
    private MyAppTitleFontTextView productNameText, priceText, oldPriceText;
    private MyFontTextView increaseText, decreaseText, quantityText, amountText;
    private Button addToCartButton;
    private RecyclerView specificationRecycler;
    private MyFontEdittextView addNoteEditText;
    private ProductDetail productDetail;
    public Item productItem;
    private LinearLayout dotsLayout, dialogDotsLayout;
    private NestedScrollView scrollView;
    private MyFontTextView maxQuantityText;
    private Handler sliderHandler;
    private ViewPager imageViewPager, dialogImageViewPager;
    private ConfirmDialog otherStoreDialog;
    private TextView[] dotViews, dialogDotViews;

    /**
     * True while a scheduler exists; startAutoSlide and stopAutoSlide check it so only one
     * scheduler is created and only a live one is shut down.
     */
    private boolean scheduleRunning;
    private ScheduledExecutorService scheduler;
    /**
     * totalAmount holds the last total before promotion, as set by showTotalPrice; handleAddToCart
     * adds nothing while it is 0 or less. basePrice is the item's unit price without options.
     */
    double basePrice, totalAmount = 0;
    private boolean isFood;
    private boolean isPromotionAvailable;
    private int requiredCount = 0;
    private List<Specifications> specifications;
    /**
     * Starts at 1 and decreaseQuantity never takes it below 1; when editing a cart line
     * readIntentExtras replaces it with that line's quantity.
     */
    private int quantity = 1;
    /**
     * Working sum that recalculateTotal rebuilds from scratch on each call before handing it to
     * showTotalPrice.
     */
    private double totalAmountValue = 0;
    private int spareCounter = 0;
    /**
     * Both stay -1 for a new item; readIntentExtras sets them from the intent, and any item index
     * above -1 puts the screen in edit mode.
     */
    private int updateItemIndex = -1, updateSectionIndex = -1;
    /**
     * Whole-number percent; it only changes prices when isPromotionAvailable is also true and the
     * value is above 0.
     */
    private int promotionPercent = 0;
    /**
     * Set by buildAndAddCartItem and cleared on every end of the add, clear and refresh calls, so
     * taps made while a request runs are ignored.
     */
    boolean addingToCart = false;


    /**
     * Edit mode means the screen was opened for a line already in the cart (item index above -1),
     * which changes how the quantity, the note and the toolbar cart icon behave.
     */
    private boolean isUpdatingItem() {
        if (updateItemIndex > -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw JSON from the intent's store_data extra; goToCartActivity passes it unchanged to the
     * cart screen.
     */
    String storeData = "";

    /**
     * The intent readIntentExtras reads: the cart line's index and its store's (-1 for a new line), the
     * promotion, whether the store sells food, and the product and item as JSON.
     */
    public static Intent intent(Context context, int itemIndex, int sectionIndex, boolean isPromotionAvailable,
                                int promotion, boolean isFood, String productDetail, String productItem) {
        // The keys written here must match the ones readIntentExtras reads, or its get calls
        // return null and fail.
        JsonObject storeData = new JsonObject();
        storeData.addProperty("update_item_index", itemIndex);
        storeData.addProperty("update_item_index_section", sectionIndex);
        storeData.addProperty("is_promotion_available", isPromotionAvailable);
        storeData.addProperty("promotion", promotion);
        storeData.addProperty("isfood", isFood);
        return new Intent(context, ProductSpecificationActivity.class)
                .putExtra("store_data", storeData.toString())
                .putExtra("product_detail", productDetail)
                .putExtra("product_item", productItem);
    }

    /**
     * Must run after bindViews, because edit mode writes the saved note into addNoteEditText, and
     * before bindProductData and setupImagePager, which read productItem.
     */
    private void readIntentExtras() {

        if (getIntent().getExtras() != null) {
            storeData = getIntent().getStringExtra("store_data");
            String productDetailString = getIntent().getStringExtra("product_detail");
            String productItemString = getIntent().getStringExtra("product_item");
            JsonParser jsonParser = new JsonParser();
            // Each extra has to be a JSON object; getAsJsonObject throws for any other JSON value.
            JsonObject jsonObject = jsonParser.parse(storeData).getAsJsonObject();

            AppLog.log("store_data55", storeData);

            JsonElement productDetail = jsonParser.parse(productDetailString).getAsJsonObject();
            JsonElement productItem = jsonParser.parse(productItemString).getAsJsonObject();
            // A missing key makes get return null, so these calls need every key written by
            // intent.
            updateItemIndex = jsonObject.get("update_item_index").getAsInt();
            updateSectionIndex = jsonObject.get("update_item_index_section").getAsInt();

            JsonElement productDetail1 = productDetail;
            JsonElement productItem1 = productItem;
            JsonElement productDetail2 = jsonParser.parse(productDetail1.toString());

            JsonElement productItem2 = jsonParser.parse(productItem1.toString());
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // The parsed elements are printed back to strings and parsed again before Gson maps
            // them onto ProductDetail and Item.
            this.productDetail = gson.fromJson(productDetail2, ProductDetail.class);
            this.productItem = gson.fromJson(productItem2, Item.class);
            isPromotionAvailable = jsonObject.get("is_promotion_available").getAsBoolean();
            promotionPercent = jsonObject.get("promotion").getAsInt();
            isFood = jsonObject.get("isfood").getAsBoolean();

            // When editing, the quantity and note start from the saved cart line, so the total
            // computed later in bindProductData reflects it.
            if (isUpdatingItem()) {
                quantity = this.productItem.getQuantity();
                addNoteEditText.setText(this.productItem.getInstruction());
            }
        }
    }

    /**
     * Fills the name, price and description, prepares the option groups, computes the first total
     * and attaches the option list adapter.
     */
    private void bindProductData() {
        productNameText.setText(productItem.getName());
        priceText.setText(SessionManager.getInstance(this).getCurrencySign() + AppUtils.formatDecimal(SessionManager.getInstance(this).getCurrencyRate() * productItem.getPrice()));

        // The displayed unit price drops by the promotion before the currency rate is applied.
        // Example: price 200 at 10 percent gives 200 - 200*10*0.01 = 180, shown times the rate.
        if (isPromotionAvailable && promotionPercent > 0) {
            double finalAmount = productItem.getPrice() - ((productItem.getPrice() * promotionPercent) * 0.01);
            priceText.setText(SessionManager.getInstance(this).getCurrencySign() + AppUtils.formatDecimal(SessionManager.getInstance(this).getCurrencyRate() * finalAmount));

        }
        descriptionText.setText(productItem.getDetails());
        // The same details text goes to the plain TextView and to the WebView; with a null base
        // URL the WebView renders it as HTML.
        descriptionWebView.loadDataWithBaseURL(null, productItem.getDetails(), "text/html", "utf-8", null);

        // initSpecifications must run before recalculateTotal, since it counts the options that
        // are already selected in each group.
        specifications = productItem.getSpecifications();
        initSpecifications();
        // showTotalPrice(basePrice) shows the bare unit price first; recalculateTotal right after
        // replaces it with quantity and selected options.
        this.basePrice = productItem.getPrice();
        totalAmount = productItem.getPrice();
        showTotalPrice(this.basePrice);
        recalculateTotal();

        specificationRecycler.setLayoutManager(new LinearLayoutManager(this));
        specificationRecycler.setNestedScrollingEnabled(false);
        // The adapter gets the same list objects that recalculateTotal and buildAndAddCartItem
        // read, so selections made in the list reach the totals.
        specificationRecycler.setAdapter(new SpecificationAdapter(this, (ArrayList<Specifications>) specifications));

        // Asks the scroll view's parent to give focus to the scroll view once the option list is
        // filled.
        scrollView.getParent().requestChildFocus(scrollView, scrollView);

    }


    /**
     * Returns early when the dialog is already up, so repeated taps don't stack several dialogs.
     */
    private void showOtherStoreDialog() {
        if (otherStoreDialog != null && otherStoreDialog.isShowing()) {
            return;
        }
        if (this.otherStoreDialog != null && this.otherStoreDialog.isShowing())
            return;

        // OK clears the server cart; clearCartOnServer then re-adds this item once the clear
        // succeeds. Cancel only closes the dialog and leaves the cart as it was.
        otherStoreDialog = new ConfirmDialog(this, getResources().getString(R.string.text_attention), getResources().getString(R.string.msg_other_store_item_in_cart1), getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNegativeClick() {
                otherStoreDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                clearCartOnServer();
                otherStoreDialog.dismiss();
            }
        };
        Dialog alertDialog = otherStoreDialog;
        if (!alertDialog.isShowing())
            alertDialog.show();
    }


    /**
     * Stores the amount before promotion and shows it after promotion and currency conversion.
     * Example: 215 at 10 percent shows 215 - 21.5 = 193.5 times the currency rate.
     */
    private void showTotalPrice(final Double totalAmount) {
        this.totalAmount = totalAmount;
        if (isPromotionAvailable && promotionPercent > 0) {
            Double totalAmount1 = totalAmount - ((promotionPercent * 0.01) * totalAmount);

            amountText.setText(SessionManager.getInstance(this).getCurrencySign() + AppUtils.formatDecimal(SessionManager.getInstance(this).getCurrencyRate() * totalAmount1));
        } else {
            amountText.setText(SessionManager.getInstance(this).getCurrencySign() + AppUtils.formatDecimal(SessionManager.getInstance(this).getCurrencyRate() * totalAmount));
        }

    }

    private void showQuantity(int quantity) {
        quantityText.setText(String.valueOf(quantity));
    }

    /**
     * requestFeature only works before the window has content, which is why onCreate calls this
     * before setContentView.
     */
    private void setupSharedElementTransition() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition changeTransform = TransitionInflater.from(this).
                inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(changeTransform);
    }


    /**
     * Builds one bullet per image and highlights the one at position; with one image or none it
     * adds no dots and dotViews stays as it was.
     */
    private void buildImageDots(int position) {
        if (productItem.getImageUrl().size() > 1) {
            dotViews = new TextView[productItem.getImageUrl().size()];
            // Clearing first keeps a rebuild from adding a second row of dots.
            dotsLayout.removeAllViews();

            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new TextView(this);
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_label, null));

                dotsLayout.addView(dotViews[i]);
            }

            // Every dot starts in the label color, and only the one at position gets the text
            // color.
            if (dotViews.length > 0) {
                dotViews[position].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
            }
        }
    }

    /**
     * Same as buildImageDots, but for the dots of the full-screen image dialog that
     * showImageDialog creates.
     */
    private void buildDialogImageDots(int position) {
        if (productItem.getImageUrl().size() > 1) {
            dialogDotViews = new TextView[productItem.getImageUrl().size()];
            dialogDotsLayout.removeAllViews();

            for (int i = 0; i < dialogDotViews.length; i++) {
                dialogDotViews[i] = new TextView(this);
                dialogDotViews[i].setText(Html.fromHtml("&#8226;"));
                dialogDotViews[i].setTextSize(35);
                dialogDotViews[i].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_label, null));

                dialogDotsLayout.addView(dialogDotViews[i]);
            }

            if (dialogDotViews.length > 0) {
                dialogDotViews[position].setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
            }
        }
    }

    /**
     * Stopping the slide timer here and starting it in onResume keeps the scheduler running only
     * while the screen is in front.
     */
    @Override
    protected void onPause() {
        stopAutoSlide();
        super.onPause();
    }

    /**
     * Runs after onCreate, so sliderHandler already exists when startAutoSlide begins posting to
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartCount();
        startAutoSlide();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this sets the slide animation for leaving the screen.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Opens the cart screen with the same store data this screen received, using a slide-in
     * animation.
     */
    @Override
    protected void goToCartActivity() {
        Intent intent = new Intent(ProductSpecificationActivity.this, ECartActivity.class);
        intent.putExtra("store_data", storeData);

        startActivity(intent);

        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onStatusMessage(String message, int errorCode) {
    }

    /**
     * Only the toolbar icon and the add button reach this switch; onCreate gives the quantity
     * buttons their own listeners, which replace this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarRightIcon3:
                // In edit mode the screen was opened from the cart, so the cart icon goes back to
                // it instead of starting a new cart screen.
                if (isUpdatingItem()) {
                    this.onBackPressed();
                } else {
                    goToCartActivity();
                }
                break;
            case R.id.llAddToCart:
                handleAddToCart();
                break;
        }
    }

    /**
     * Decides whether the item can go straight into the cart or whether the other-store dialog
     * comes first. An empty cart store id always allows the add. With store checking on and a
     * non-market store, only a matching store id allows it. Otherwise a market store allows it and
     * any other store gets the dialog. Each add also needs no add in progress and a total above 0.
     */
    private void handleAddToCart() {
        if (TextUtils.isEmpty(cart.getCartStoreId())) {
            if (!addingToCart && totalAmount > 0) {
                buildAndAddCartItem();
            }
        } else {
            if (session.isStoreCheckRequired() && !HomeActivity.isMarketStore) {
                if (TextUtils.equals(cart.getCartStoreId(), productItem.getStoreId())) {
                    if (!addingToCart && totalAmount > 0) {
                        buildAndAddCartItem();
                    }
                } else {
                    showOtherStoreDialog();
                }
            } else {
                if (HomeActivity.isMarketStore) {
                    if (!addingToCart && totalAmount > 0) {
                        buildAndAddCartItem();
                    }
                } else {
                    showOtherStoreDialog();
                }
            }
        }
    }

    private void addItemToCart(ItemtoAddCart itemtoAddCart) {
        AppUtils.showProgressDialog(this, false);
        CartOrderNew cartOrderNew = new CartOrderNew();
        Destination des = new Destination();
        BrafoLocation loc;
        // The delivery location is sent only when a current position is known; the address is
        // always set.
        if (SessionManager.getInstance().getCurrentLatLng() != null) {
            loc = new BrafoLocation();
            loc.setLat(SessionManager.getInstance().getCurrentLatLng().latitude);
            loc.setLng(SessionManager.getInstance().getCurrentLatLng().longitude);
            des.setLocation(loc);

        }

        cartOrderNew.setUser_id(session.getUserId());
        des.setAddress(SessionManager.getInstance().getAddress());
        cartOrderNew.setCart_unique_token(session.getCartUniqueToken());
        cartOrderNew.setServerToken(session.getSessionToken());
        cartOrderNew.setDestination(des);
        cartOrderNew.setDevice_type("android");
        cartOrderNew.setItem(itemtoAddCart);

        // The progress dialog opened above is removed on every failed path here; on success it
        // stays up until refreshCart's call returns.
        ApiClient2.getClient().create(ApiInterface.class).addItemInCartNew(ApiClient2.makeGSONRequestBody(cartOrderNew)).enqueue(new Callback<AddCartResponse>() {
            @Override
            public void onFailure(Call<AddCartResponse> call, Throwable t) {
                AppLog.handleException("PRODUCT_SPE_ACTIVITY", t);
                addingToCart = false;
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response1) {
                // A failed HTTP response ends the attempt and re-enables the add button, without a
                // message.
                if (!apiUtils.isSuccessful(response1)) {
                    addingToCart = false;
                    AppUtils.removeProgressDialog();
                    return;
                }
                if (response1.body().isSuccess()) {

                    // Only non-market stores mark the session cart as updated; any successful add
                    // stores the returned cart id.
                    if (!HomeActivity.isMarketStore) {
                        ProductSpecificationActivity.this.session.setCartUpdated(true);
                    }
                    ProductSpecificationActivity.this.cart.setCartId(response1.body().getCartId());
                    AppUtils.showToast(response1.body().getMessage(), ProductSpecificationActivity.this);
                    // addingToCart stays true on this path until refreshCart finishes, so the user
                    // can't add again while the cart reloads.
                    refreshCart();

                } else {
                    addingToCart = false;
                    // the cart already holds items of another store
                    if (response1.body().getErrorCode() == 6780) {
                        AppUtils.removeProgressDialog();
                        showOtherStoreDialog();
                    } else {
                        AppUtils.removeProgressDialog();
                        AppUtils.showErrorToast(response1.body().getErrorCode(), ProductSpecificationActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Marks the add in progress, saves the delivery position and address on the cart, collects the
     * chosen options, and sends the item.
     */
    private void buildAndAddCartItem() {
        addingToCart = true;
        if (SessionManager.getInstance().getCurrentLatLng() != null)
            cart.setDeliveryLocation(SessionManager.getInstance().getCurrentLatLng());
        cart.setDeliveryAddress(SessionManager.getInstance().getAddress());
        double extraPrice = 0;
        ArrayList<SpecificationSubItem> list = new ArrayList<>();
        // Sends a copy of each selected option priced at its line total, so the Specifications
        // objects that recalculateTotal reads keep the unit price. Example: an option at 15 with
        // qty 2 is sent with price 30, and still shows 15.
        for (Specifications temp2 : specifications) {
            for (SpecificationSubItem temp3 : temp2.getList()) {
                if (temp3.isIsDefaultSelected()) {
                    extraPrice = extraPrice + (temp3.getPrice() * temp3.getQty());
                    SpecificationSubItem sent = new Gson().fromJson(new Gson().toJson(temp3), SpecificationSubItem.class);
                    sent.setPrice((temp3.getPrice() * temp3.getQty()));
                    list.add(sent);
                }
            }
        }
        // The item keeps the bare unit price in price, while total_item_price carries the unit
        // price plus all chosen options.
        ItemtoAddCart itemtoAddCart = new ItemtoAddCart();
        itemtoAddCart.setId(productItem.getId());
        itemtoAddCart.setUniqueId(productItem.getUniqueId());
        itemtoAddCart.setName(productItem.getName());
        itemtoAddCart.setQuantity(quantity);
        // An item without images sends an empty image URL; otherwise the first image is sent.
        if (productItem.getImageUrl().isEmpty()) {
            itemtoAddCart.setImageUrl("");
        } else {
            itemtoAddCart.setImageUrl(productItem.getImageUrl().get(0));
        }
        itemtoAddCart.setSpecifications(list);
        itemtoAddCart.setPrice(productItem.getPrice());
        itemtoAddCart.setStoreId(productItem.getStoreId());
        itemtoAddCart.setProductId(productItem.getProductId());
        itemtoAddCart.setTotal_quantity(productItem.getMaxItemQuantity());
        // Quantity is not multiplied in here. Example: price 100 with one option at 15 and qty 2
        // gives 100 + 30 = 130.
        itemtoAddCart.setTotal_item_price(productItem.getPrice() + extraPrice);
        itemtoAddCart.setOrder_item_description(addNoteEditText.getText().toString());

        addItemToCart(itemtoAddCart);
    }

/**
 * Reloads the cart from the server after an add, stores it through apiUtils.parseCart, then opens
 * the cart screen.
 */
private void refreshCart() {

    Call<NewCartResponse> call = ApiClient2.getClient().create(ApiInterface.class).getCart(ApiClient2.makeJSONRequestBody(getCommonParams()));
    call.enqueue(new Callback<NewCartResponse>() {
        @Override
        public void onFailure(Call<NewCartResponse> call, Throwable t) {
            AppLog.handleException("HOME_FRAGMENT", t);
            AppUtils.removeProgressDialog();
            addingToCart = false;
        }

        @Override
        public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
            AppUtils.removeProgressDialog();
            apiUtils.parseCart(response);
            // The cart screen opens on any response; addingToCart is cleared only after that.
            goToCartActivity();
            addingToCart = false;
        }


    });
}


    /**
     * Every view used by the other methods is looked up here, so this has to run right after
     * setContentView.
     */
    protected void bindViews() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.specificationCollapsingToolBar);
        descriptionText = (MyFontTextView) findViewById(R.id.tvCollapsingProductDescription);
        descriptionWebView = findViewById(R.id.wvCollapsingProductDescription);
        productNameText = (MyAppTitleFontTextView) findViewById(R.id.tvCollapsingProductName);
        priceText = (MyAppTitleFontTextView) findViewById(R.id.tvgPrice);
        oldPriceText = (MyAppTitleFontTextView) findViewById(R.id.tv_oldprice);
        specificationRecycler = (RecyclerView) findViewById(R.id.rcvSpecificationItem);
        increaseText = (MyFontTextView) findViewById(R.id.btnIncrease);
        decreaseText = (MyFontTextView) findViewById(R.id.btnDecrease);
        quantityText = (MyFontTextView) findViewById(R.id.tvItemQuantity);
        addToCartButton = (Button) findViewById(R.id.llAddToCart);
        amountText = (MyFontTextView) findViewById(R.id.tvItemAmount);
        imageViewPager = (ViewPager) findViewById(R.id.imageViewPager);
        dotsLayout = (LinearLayout) findViewById(R.id.llDots);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        addNoteEditText = (MyFontEdittextView) findViewById(R.id.etAddNote);
        maxQuantityText = (MyFontTextView) findViewById(R.id.tvMaxQuantity);
        // Sets the strike-through flag on the old price view.
        oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Total = unit price times quantity plus each selected option's price times its own qty;
     * options are not multiplied by the item quantity. Example: base 100, quantity 2 and one
     * option at 15 with qty 1 give 200 + 15 = 215. It is public and reads the shared
     * specifications list.
     */
    public void recalculateTotal() {
        totalAmountValue = basePrice * quantity;
        for (Specifications temp1 : specifications) {
            for (SpecificationSubItem temp2 : temp1.getList()) {
                if (temp2.isIsDefaultSelected()) {
                    totalAmountValue = totalAmountValue + (temp2.getPrice() * temp2.getQty());
                }

            }
            if (temp1.isRequired() && temp1.getSelectedCount() >= temp1.getRange() && (temp1.getMaxRange() == 0 || temp1.getSelectedCount() <= temp1.getMaxRange())) {
                temp1.getSelectedCount();
            }

        }
        // showTotalPrice stores the sum in totalAmount and displays it with promotion and currency
        // applied.
        showTotalPrice(totalAmountValue);

    }

    /**
     * Opens a full-screen dialog with all item images, starting at the tapped one, with its own
     * dots.
     */
    public void showImageDialog(final int position) {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_item_image);

        dialogDotsLayout = (LinearLayout) alertDialog.findViewById(R.id.llDotsDialog);
        dialogImageViewPager = (ViewPager) alertDialog.findViewById(R.id.dialogImageViewPager);

        // The dialog's dot row must exist before the pager's scroll listener tries to highlight a
        // dot in it.
        buildDialogImageDots(position);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, productItem.getImageUrl(), R.layout.item_image_full, false);
        dialogImageViewPager.setAdapter(adapter);
        // onPageScrolled reports the first page being shown, so the highlighted dot follows a
        // swipe while it happens.
        dialogImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                highlightDialogImageDot(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps straight to the tapped image; without this the dialog would always open on the
        // first image.
        dialogImageViewPager.setCurrentItem(position);
        // The size is set after setContentView so the dialog fills the whole screen.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.show();
    }

    /**
     * Of these three, only the add button keeps this activity as its listener; onCreate later sets
     * other listeners on the two quantity buttons.
     */
    protected void setupClickListeners() {
        decreaseText.setOnClickListener(this);
        increaseText.setOnClickListener(this);
        addToCartButton.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; see setupSharedElementTransition.
        setupSharedElementTransition();
        setContentView(R.layout.activity_product_specification);
        initToolbar();
        toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_transparent_2));
        toolbarBackButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_left_arrow_white));
        toolbarTitle.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
        setBackButtonVisible(true);
        // The order matters: views are bound before readIntentExtras writes the note, and the item
        // is read before the image pager and product data need it.
        bindViews();
        setupClickListeners();
        readIntentExtras();
        setupImagePager();
        setupToolbarScrollListener();
        setupCollapsingToolbar();
        showQuantity(quantity);
        bindProductData();
        // These listeners replace the ones setupClickListeners set, since a view holds only one
        // click listener.
        increaseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                increaseQuantity();
            }
        });
        decreaseText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                decreaseQuantity();
            }
        });


        // Sets up the handler that the slide scheduler in onResume posts to.
        setupAutoSlideHandler();
    }

    /**
     * Quantity never goes below 1; a tap at 1 changes nothing and the total stays as it is.
     */
    private void decreaseQuantity() {
        if (quantity > 1) {
            showQuantity(--quantity);
            recalculateTotal();
        }
    }

    /**
     * Resets every dot to the label color and then colors the one at position; with no dots (one
     * image) it does nothing.
     */
    private void highlightImageDot(int position) {
        if (dotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                TextView textView = (TextView) dotsLayout.getChildAt(i);
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_label, null));

            }
            TextView textView = (TextView) dotsLayout.getChildAt(position);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }

    private void highlightDialogImageDot(int position) {
        if (dialogDotsLayout.getChildCount() > 0) {
            for (int i = 0; i < dialogDotsLayout.getChildCount(); i++) {
                TextView textView = (TextView) dialogDotsLayout.getChildAt(i);
                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_label, null));

            }
            TextView textView = (TextView) dialogDotsLayout.getChildAt(position);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_text, null));
        }
    }


    /**
     * Builds an option group's hint from its minimum and maximum, where a maximum of 0 means no
     * upper limit. Examples: (2,0) gives text_choose with 2, (1,3) gives text_choose_to, (0,4)
     * gives text_choose_up_to, and (0,0) gives an empty string.
     */
    private String buildChooseMessage(int min, int max) {
        if (max == 0 && min > 0) {
            return getResources().getString(R.string.text_choose, min);
        } else if (min > 0 && max > 0) {
            return getResources().getString(R.string.text_choose_to, min, max);
        } else if (min == 0 && max > 0) {
            return getResources().getString(R.string.text_choose_up_to, max);
        } else {
            return "";
        }
    }

    /**
     * Counts the required groups, adds each default-selected option to its group's selected count,
     * and gives every group its hint text.
     */
    private void initSpecifications() {
        for (Specifications temp : specifications) {
            if (temp.isRequired()) {
                requiredCount = requiredCount + 1;
            }
            for (SpecificationSubItem temp2 : temp.getList()) {
                if (temp2.isIsDefaultSelected()) {
                    // Adds to the group's existing count, so running this a second time on the
                    // same list would double the counts.
                    temp.setSelectedCount(temp.getSelectedCount() + 1);
                }
            }
            temp.setChooseMessage(buildChooseMessage(temp.getRange(), temp.getMaxRange()));
        }
    }

    /**
     * The built-in title is turned off; both scrims use the theme color once the bar collapses.
     */
    private void setupCollapsingToolbar() {
        collapsingToolbar.setTitleEnabled(false);
        collapsingToolbar.setContentScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        collapsingToolbar.setStatusBarScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    /**
     * Raises the quantity by one, shows it and recomputes the total.
     */
    private void increaseQuantity() {
        showQuantity(++quantity);
        recalculateTotal();
    }

    private void setupToolbarScrollListener() {
        // 1: toolbar collapsed, 2: toolbar expanded again
        @SuppressLint("HandlerLeak") Handler uiHandler = new Handler() {
            @SuppressLint({"NewApi", "ResourceType"})
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1:
                        toolbarTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_black, null));
                        applyToolbarStyle(ProductSpecificationActivity.this);
                        toolbarBackButton.setImageDrawable(ContextCompat.getDrawable(ProductSpecificationActivity.this, R.drawable.ic_left_arrow));
                        toolbar.setBackground(null);
                        break;
                    case 2:
                        toolbarTitle.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
                        applyToolbarStyle(ProductSpecificationActivity.this);
                        toolbarBackButton.setImageDrawable(ContextCompat.getDrawable(ProductSpecificationActivity.this, R.drawable.ic_left_arrow_white));
                        toolbarTitle.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
                        toolbar.setBackground(ContextCompat.getDrawable(ProductSpecificationActivity.this, R.drawable.toolbar_transparent_2));
                        break;
                }
            }
        };

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.specificationAppBarLayout);
        // The scroll range is read once, on the first offset event. Fully collapsed means the
        // offset equals minus that range, for example a range of 300 with an offset of -300.
        // Message 2 is sent only on the first event after a collapse, so the expanded style is set
        // once each time the bar opens again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }

                if (totalScrollRange + verticalOffset == 0) {
                    uiHandler.sendEmptyMessage(1);
                    collapsed = true;
                } else if (collapsed) {
                    uiHandler.sendEmptyMessage(2);
                    collapsed = false;
                }
            }
        });
    }

    /**
     * The dots start on the first image before the adapter is attached; swipes then move the
     * highlight.
     */
    private void setupImagePager() {
        buildImageDots(0);

        ImagePagerAdapter adapter = new ImagePagerAdapter(this, productItem.getImageUrl(), R.layout.item_image, true);
        imageViewPager.setAdapter(adapter);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                highlightImageDot(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on the thread that creates it, here the main thread, so it may move the pager. It
     * counts the pager's child views and steps slideIndex forward, going back to 0 after the last.
     * Example: with 3 children and current item 2, 3 == 2+1 resets slideIndex to 0. With one child
     * or none it stops the scheduler.
     */
    private void setupAutoSlideHandler() {
        sliderHandler = new Handler() {
            int slideIndex = 0;

            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message message) {
                if (imageViewPager.getChildCount() > 1) {
                    imageViewPager.setCurrentItem(slideIndex, true);
                    if (imageViewPager.getChildCount() == imageViewPager.getCurrentItem() + 1) {
                        slideIndex = 0;
                    } else {
                        slideIndex = imageViewPager.getCurrentItem() + 1;
                    }
                } else {
                    stopAutoSlide();
                }
            }
        };
    }

    /**
     * Posts a slide message right away and then again 5 seconds after each run; the scheduler
     * thread only sends messages, and the handler does the UI work.
     */
    public void startAutoSlide() {
        if (!scheduleRunning) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new Runnable() {
                public void run() {
                    Message msg = sliderHandler.obtainMessage();
                    sliderHandler.sendMessage(msg);
                }
            }, 0, 5, TimeUnit.SECONDS);
            AppLog.log(ProductSpecificationActivity.class.getName(), "Schedule Start");
            scheduleRunning = true;
        }
    }

    /**
     * Shuts the scheduler down and waits for it to end; resetting the flag lets startAutoSlide
     * build a new one, since a shut-down executor can't be started again.
     */
    public void stopAutoSlide() {
        if (scheduleRunning) {
            AppLog.log(ProductSpecificationActivity.class.getName(), "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        AppLog.log(ProductSpecificationActivity.class.getName(), "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                AppLog.handleException(ProductSpecificationActivity.class.getName(), ie);
                scheduler.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }

            scheduleRunning = false;
        }
    }


    /**
     * Sends the common parameters plus the cart id to clear the server cart. On success it empties
     * the local cart, refreshes the count, marks the cart cleared and re-adds the current item
     * with its selections. A failure only logs or shows an error, so the item is not added.
     */
    protected void clearCartOnServer() {
        AppUtils.showProgressDialog(this, false);
        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        JSONObject jsonRequest = getCommonParams();

        try {
            // put throws JSONException, which is logged in the catch below; in that case no
            // request is sent.
            jsonRequest.put("cart_id", cart.getCartId());
            apiInterface.clearCart(ApiClient2.makeJSONRequestBody(jsonRequest)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLog.handleException("PRODUCT_SPE_ACTIVITY", t);
                    AppUtils.removeProgressDialog();
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.removeProgressDialog();
                    if (apiUtils.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            cart.clearCart();
                            updateCartCount();
                            cart.setCartCleared(true);
                            buildAndAddCartItem();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ProductSpecificationActivity.this);
                        }

                    }
                }
            });
        } catch (JSONException e) {
            AppLog.handleException(ProductSpecificationActivity.class.getSimpleName(), e);
        }
    }


    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Shows the internet dialog while there is no connection and hides it again once there is one.
     */
    @Override
    public void onConnectivityChanged(boolean dataExists) {
        if (dataExists) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Location changes use the same internet dialog as connectivity changes, shown when there is
     * no data and hidden when there is.
     */
    @Override
    public void onLocationChanged(boolean dataExists) {
        if (dataExists) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

}
