package com.renlaro.rider.mart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.renlaro.rider.ConnectivityReceiver;
import com.renlaro.rider.DestinationDeliveryTOActivity;
import com.renlaro.rider.MainActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.Store;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiFormats;
import session.SessionManager;
import settings.CurrentBooking;
import util.AppLog;

/**
 * The base of every mart screen. On top of the app's base (store, dialogs, network events) it holds
 * the cart of this run, the reply helpers, the mart toolbar (layout base_mart_toolbar: back arrow,
 * title, three right icons, cart badge, search bar) and the navigation between mart screens.
 * Each hook has a default body, so a screen overrides only the ones it needs.
 */
public abstract class BaseActivity extends com.renlaro.rider.BaseActivity {

    /** Network and GPS events, and the status messages the screen shows. */
    public interface NetworkListener extends ConnectivityReceiver.ConnectivityListener {
        void onStatusMessage(String message, int statusCode);
    }

    /** Whether a permission the screen asked for was granted. */
    public interface PermissionReceiver {
        void onPermissionStateChanged(boolean isGranted);
    }

    /** The mart cart of this run. */
    public CurrentBooking cart;

    /** Reply checks and number/date formats for the mart API. */
    public ApiFormats apiUtils;

    // The mart toolbar's views (null where the layout has none).
    public TextView toolbarTitle;
    public ImageView toolbarBackButton;
    public ImageView toolbarIcon;
    public ImageView filterIcon;
    public ImageView cartIcon;
    public TextView cartCountView;
    public View searchIcon;
    public View searchBar;
    public EditText searchInput;
    public View clearSearchButton;
    public TextView toolbarActionView;
    public View toolbarMenuView;

    // The screen's state views (null where the layout has none).
    public View loadingView;
    public View emptyView;
    public View footerView;
    /** The screen's content view (android.R.id.content). */
    public View rootView;
    /** The items a screen lists (ItemDetailActivitynew). */
    public List<Item> itemsList;

    private Dialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cart = CurrentBooking.getInstance();
        apiUtils = ApiFormats.getInstance();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        toolbar = findViewById(R.id.martToolbar);
        toolbarTitle = findViewById(R.id.tvToolbarTitle);
        toolbarBackButton = findViewById(R.id.ivToolbarBack);
        toolbarIcon = findViewById(R.id.ivToolbarRightIcon);
        filterIcon = findViewById(R.id.ivToolbarRightIcon2);
        cartIcon = findViewById(R.id.ivToolbarRightIcon3);
        cartCountView = findViewById(R.id.tvCartCount);
        searchIcon = findViewById(R.id.ivSearch);
        searchBar = findViewById(R.id.llToolbarSearch);
        searchInput = findViewById(R.id.etToolbarSearch);
        clearSearchButton = findViewById(R.id.ivToolbarSearchClear);
        toolbarActionView = findViewById(R.id.tvToolbarAction);
        toolbarMenuView = findViewById(R.id.toolbarMenu);
        loadingView = findViewById(R.id.llLoading);
        emptyView = findViewById(R.id.llEmpty);
        footerView = findViewById(R.id.llFooter);
        rootView = findViewById(android.R.id.content);
    }

    @Override
    protected void onDestroy() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    // ----- Hooks -----

    public void onStatusMessage(String message, int statusCode) {
    }

    public void onPermissionStateChanged(boolean isGranted) {
    }

    public void onLoginStatusChanged(boolean isLoggedIn) {
    }

    /** Whether the current-location notice is to be shown. */
    public void onCurrentLocation(boolean isShown) {
    }

    /** Whether the turn-on-GPS notice is to be shown. */
    public void onTurnOnGps(boolean isShown) {
    }

    public void onLocationUnavailable() {
    }

    // ----- Listener registration -----

    // ----- Toolbar -----

    public void initToolbar() {
        if (toolbarBackButton != null) {
            toolbarBackButton.setOnClickListener(v -> onBackNavigation());
        }
        if (cartIcon != null) {
            cartIcon.setOnClickListener(v -> goToCartActivity());
        }
        updateCartCount();
    }

    public void showToolbarTitle(boolean isShown, Activity activity) {
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    /** Clicks on the right icons go to the listener (the screen's onClick); the back arrow stays with initToolbar. */
    public void setToolbarClickListener(View.OnClickListener listener) {
        setClickListener(toolbarIcon, listener);
        setClickListener(filterIcon, listener);
        setClickListener(cartIcon, listener);
        setClickListener(searchIcon, listener);
    }

    /** The second right icon (ivToolbarRightIcon2, whose click the screens handle) shows the drawable and runs the listener. */
    public void setToolbarRightIcon(int drawableId, View.OnClickListener listener) {
        if (filterIcon != null) {
            filterIcon.setImageDrawable(ContextCompat.getDrawable(this, drawableId));
            filterIcon.setOnClickListener(listener);
            filterIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setBackButtonVisible(boolean isVisible) {
        setVisible(toolbarBackButton, isVisible);
    }

    public void setToolbarIconVisible(boolean isVisible) {
        setVisible(toolbarIcon, isVisible);
    }

    public void setFilterIconVisible(boolean isVisible) {
        setVisible(filterIcon, isVisible);
    }

    public void setCartIconVisible(boolean isVisible) {
        setVisible(cartIcon, isVisible);
        if (!isVisible) {
            setVisible(cartCountView, false);
        }
    }

    public void setSearchIconVisible(boolean isVisible) {
        setVisible(searchIcon, isVisible);
    }

    public void setSearchBarVisible(boolean isVisible) {
        setVisible(searchBar, isVisible);
    }

    public void setToolbarActionVisible(boolean isVisible) {
        setVisible(toolbarActionView, isVisible);
    }

    public void setToolbarShadow(boolean hasShadow) {
        if (toolbar != null) {
            toolbar.setElevation(hasShadow ? getResources().getDimension(R.dimen.base_toolbar_elevation) : 0);
        }
    }

    /** The cart icon with its badge, opening the cart from the given screen. */
    public void setToolbarCart(final Activity activity) {
        setCartIconVisible(true);
        if (cartIcon != null) {
            cartIcon.setOnClickListener(v -> activity.startActivity(new Intent(activity, ECartActivity.class)));
        }
        updateCartCount();
    }

    /** The status bar takes the toolbar's colour (transparent when the toolbar has none). */
    public void applyToolbarStyle(Activity activity) {
        int color = android.graphics.Color.TRANSPARENT;
        if (toolbar != null && toolbar.getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) toolbar.getBackground()).getColor();
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /** The back arrow opens the navigation drawer, where the layout has one. */
    public void setupDrawer() {
        final DrawerLayout drawer = findViewById(R.id.DrawerLayout);
        if (drawer != null && toolbarBackButton != null) {
            toolbarBackButton.setOnClickListener(v -> {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /** Pull-to-refresh on or off for the screen's refresh layout. */
    public void setRefreshEnabled(boolean isEnabled) {
        SwipeRefreshLayout refreshLayout = findRefreshLayout(findViewById(android.R.id.content));
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isEnabled);
        }
    }

    private static SwipeRefreshLayout findRefreshLayout(View view) {
        if (view instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeRefreshLayout found = findRefreshLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ----- Cart badge -----

    /** The badge shows the cart count the store holds; none when it is empty or 0. */
    public void updateCartCount() {
        String count = SessionManager.getCartCount();
        int number = 0;
        if (!TextUtils.isEmpty(count)) {
            try {
                number = Integer.parseInt(count);
            } catch (NumberFormatException e) {
                AppLog.handleException(TAG, e);
            }
        }
        showCartCount(number);
    }

    /** The badge is shown while the store says the cart has items. */
    public void updateCartBadge(Context context) {
        setVisible(cartCountView, SessionManager.isCartFilled());
    }

    /** The cart was emptied: no badge. */
    public void resetCartCount() {
        SessionManager.setCartCount(0);
        showCartCount(0);
    }

    public void setCartCount(int count) {
        SessionManager.setCartCount(count);
        showCartCount(count);
    }

    private void showCartCount(int count) {
        if (cartCountView != null) {
            cartCountView.setText(String.valueOf(count));
            cartCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // ----- Loading and notices -----

    /** Signed in: the sign-in notice, if shown, goes away. */
    public void showLoggedInState() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /** Not signed in: a notice that leads to the sign-in screen. */
    public void showLoggedOutState() {
        if (loginDialog != null && loginDialog.isShowing() || isFinishing()) {
            return;
        }
        loginDialog = new ConfirmDialog(this, null, getString(R.string.base_login_required),
                getString(R.string.text_ok), getString(R.string.text_cancel)) {
            @Override
            public void onPositiveClick() {
                dismiss();
                goToLogin();
            }
        };
        loginDialog.show();
    }

    // ----- Session and cart requests -----

    public boolean isLoggedIn() {
        return SessionManager.isLoggedIn() && !TextUtils.isEmpty(SessionManager.getUserId());
    }

    /** The fields every mart cart request carries: the user, the session token and the cart token. */
    public JSONObject getCommonParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", SessionManager.getUserId());
            params.put("server_token", SessionManager.getSessionToken());
            params.put("cart_unique_token", SessionManager.getCartUniqueToken());
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
        }
        return params;
    }

    // ----- Navigation -----

    /** The mart home, the screens above it closed. */
    public void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void goToCartActivity() {
        startScreen(new Intent(this, ECartActivity.class));
    }

    /** The app's start screen, where the user signs in. */
    public void goToLogin() {
        startScreen(new Intent(this, MainActivity.class));
    }

    /** The screen to pick the delivery place, which also sets the city. */
    public void requestLocationSetup() {
        startScreen(new Intent(this, DestinationDeliveryTOActivity.class));
    }

    /** A store's menu; the view, when given, is the shared element the menu opens from. */
    public void openStoreProducts(Store store, View sharedView, String filter, boolean finishThis) {
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        intent.putExtra("STORE_DETAIL", store.getId());
        JsonObject storeData = new JsonObject();
        storeData.addProperty("isStoreClosed", store.isStoreClosed());
        storeData.addProperty("is_store_busy", store.is_store_busy());
        storeData.addProperty("from", "store");
        intent.putExtra("store_data", storeData.toString());
        intent.putExtra("filter", filter);
        if (sharedView != null && !TextUtils.isEmpty(sharedView.getTransitionName())) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedView,
                    sharedView.getTransitionName()).toBundle());
        } else {
            startScreen(intent);
        }
        if (finishThis) {
            finish();
        }
    }

    public void openItemDetails(String itemId) {
        Intent intent = new Intent(this, ItemDetailActivitynew.class);
        intent.putExtra("itemId", itemId);
        startScreen(intent);
    }

    /** The item grid of a product. */
    public void openProductDetails(String productId, String categoryId) {
        Intent intent = new Intent(this, ItemsActivity.class);
        intent.putExtra("product_id", productId);
        intent.putExtra("category_id", categoryId);
        startScreen(intent);
    }

    /** The stores of a delivery type. */
    public void showDeliveryStores(Deliveries delivery, String storeType) {
        Intent intent = new Intent(this, StoresActivity.class);
        intent.putExtra("delivery_store", delivery);
        intent.putExtra("from", storeType);
        startScreen(intent);
    }

    /** The categories page for the three delivery types. */
    public void showDeliveryCategories(Deliveries delivery, Deliveries sweets, Deliveries supermarket) {
        Intent intent = new Intent(this, SubCategories.class);
        intent.putExtra("delivery_store", delivery);
        intent.putExtra("sweet_store", sweets);
        intent.putExtra("supermarket_store", supermarket);
        startScreen(intent);
    }

    public void applyBackTransition() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // ----- Own use -----

    private static void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private static void setVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

}
