/*
 * Shows a paged list of offers fetched from a remote endpoint, with sort and filter dialogs that
 * restart the list from page one. fetchOffers posts the page, sort order, price bounds and an
 * optional category. appendOffers then either installs the adapter on the first reply or appends
 * to the list it already shows. A scroll listener requests the next page while currentPage is
 * below the page count from the last reply. The sort order, price bounds and category chosen in
 * the dialogs are kept in fields, so later page requests reuse them.
 */
package com.renlaro.rider.mart;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.ecommerce_offers_list;
import com.renlaro.rider.mart.models.responsemodels.EcommerceOfferListResponse;
import com.renlaro.rider.mart.models.responsemodels.categoriesOffers;
import com.renlaro.rider.mart.models.responsemodels.items_offers;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.util.ArrayList;

import adapters.CategoryAdapter;
import adapters.OffersAdapter;

import api.ApiClient2;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;

public class Ecommerce_offers extends BaseActivity{

    private TextView sortButton,filterButton;
    /**
     * Holds only the most recent page returned by the server; appendOffers copies it into
     * loadedOffers.
     */
    private ArrayList<ecommerce_offers_list> fetchedOffers;
    /**
     * Backs the adapter; from the first reply on it is the very list object that the first page
     * arrived in.
     */
    private ArrayList<ecommerce_offers_list> loadedOffers = new ArrayList<>();
    private OffersAdapter offersAdapter;
    private RecyclerView recyclerView;
    private LinearLayout filterLayout;
    private String productName, productId;
    private String categoryId;
    /**
     * Page count from the last successful reply; it stays 0 until then, so scrolling requests no
     * further page before the first page arrives.
     */
    private int totalPages = 0;
    /**
     * Static, so the chosen sort order outlives this activity instance and is sent on the first
     * fetch of a new one. It starts at 0; the sort dialog sets 1 for new, 2 for popular, 3 for
     * price low to high and 4 for price high to low.
     */
    private static int sortOrder;
    public CategoryAdapter categoryAdapter;
    /**
     * Price bounds reported by the last successful reply; they label and range the filter dialog's
     * seek bar.
     */
    private Double minPrice = 0.0;
    private Double maxPrice = 0.0;

    int visibleItemCount, lastVisibleItem, firstVisibleItem, currentPage = 1;
    /**
     * Set when the user starts a drag and cleared once a page load is triggered, so one drag asks
     * for at most one page.
     */
    Boolean loadingMore = false;
    /**
     * Price bounds chosen in the filter dialog and sent with every fetch; both are 0 until a range
     * is picked, and picking a category resets them to 0.
     */
    int minFilter = 0;
    int maxFilter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce_offers);

        filterLayout = findViewById(R.id.llFilterandSort);
        sortButton = findViewById(R.id.btnSort);
        filterButton = findViewById(R.id.btnfilter);
        recyclerView = findViewById(R.id.rcv_Ecommerce_offers);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        fetchedOffers = new ArrayList<>();
        // Intent extras are read before the first request goes out.
        readIntentExtras();
        // First request: page 1 with the stored sort order and price bounds, no category and no
        // product.
        fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);
        AppLog.log("sort_by2",Ecommerce_offers.sortOrder+"====");


        initToolbar();
        setBackButtonVisible(true);
        setToolbarIconVisible(false);

        toolbarTitle.setText(getResources().getString(R.string.text_ecommerce_offers));
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    loadingMore = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The names are used as they stand: firstVisibleItem holds the child count,
                // lastVisibleItem the adapter's item count and visibleItemCount the first visible
                // position. The test below is therefore child count plus first position equal to
                // item count; for example 10 items with 4 on screen starting at position 6 gives 4
                // + 6 = 10 and triggers a load.
                firstVisibleItem = layoutManager.getChildCount();
                lastVisibleItem = layoutManager.getItemCount();
                visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if (loadingMore && firstVisibleItem + visibleItemCount == lastVisibleItem) {
                    loadingMore = false;
                    // With totalPages 3 and currentPage 3 no request is made. The category from
                    // the last fetch is passed on, so later pages keep it.
                    if (currentPage < totalPages) {
                        currentPage += 1;
                        AppLog.log("sort_by2",Ecommerce_offers.sortOrder+"====");
                        fetchOffers(currentPage,sortOrder,minFilter,maxFilter,categoryId,null);
                    }
                }
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * Sends one page request and stores category_id in categoryId, which scroll paging repeats;
     * passing null ends the category for later pages. Offers reach the list only through
     * appendOffers, after a successful response.
     */
    private void fetchOffers(int page, int sort_by, int min, int max, String category_id, String product_id) {
        // The progress dialog is removed when any response arrives and in onFailure.
        AppUtils.showProgressDialog(this, false);
        categoryId = category_id;

        final JSONObject obj = new JSONObject();

        try {
            obj.put("page", page);
            obj.put("sort_by", sort_by);
            obj.put("min", min);
            obj.put("max", max);
            // org.json removes the key when put receives null, so a null category or product is
            // left out of the body instead of being sent.
            obj.put("category_id", category_id);
            obj.put("product_id", product_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final retrofit2.Call<EcommerceOfferListResponse> call = ApiClient2.getClient().create(ApiInterface.class).get_ecommerce_offers(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new Callback<EcommerceOfferListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<EcommerceOfferListResponse> call, Response<EcommerceOfferListResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(Ecommerce_offers.this,"helllllllllllll",Toast.LENGTH_SHORT).show();
                    AppUtils.removeProgressDialog();

                    // The sort and filter bar is hidden whenever the returned page holds no
                    // offers, including after a filter that matches nothing.
                    if(response.body().getOffers().isEmpty()){
                        filterLayout.setVisibility(View.GONE);
                    }else{
                        filterLayout.setVisibility(View.VISIBLE);
                    }
                    AppLog.log("totalPages",totalPages+"8888");
                    // Page count and price bounds are overwritten on every successful reply, so
                    // the filter dialog shows the bounds from the latest request.
                    totalPages = response.body().getPages();
                    maxPrice = response.body().getMax_price();
                    minPrice = response.body().getMin_price();

                    fetchedOffers = response.body().getOffers();
                    appendOffers();
                } else {
                    AppUtils.removeProgressDialog();
                    AppLog.log("Error500", "Error8888");
                }
            }

            @Override
            public void onFailure(Call<EcommerceOfferListResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
            }
        });
    }

    /**
     * Moves the page in fetchedOffers onto the screen. The first call hands that list to a new
     * adapter; later calls append its items to loadedOffers and notify the existing adapter.
     */
    private void appendOffers() {
        AppUtils.removeProgressDialog();
        // offersAdapter is null only before the first successful response. Reset handlers clear
        // loadedOffers but never null it, so after a reset the existing adapter is refilled.
        if (offersAdapter == null) {
            // The first page's list itself becomes the adapter's data, so later appends and the
            // clear calls in the dialog handlers act on it directly.
            loadedOffers = fetchedOffers;
            offersAdapter = new OffersAdapter(getApplicationContext(), loadedOffers);
            recyclerView.setAdapter(offersAdapter);
        } else {
            // Example: 10 items are shown and a page of 10 arrives, leaving 20 items; the insert
            // notice below then names position 19.
            for (int i = 0; i < fetchedOffers.size(); i++) {
                loadedOffers.add(fetchedOffers.get(i));
            }
            offersAdapter.notifyDataSetChanged();
        }
        AppUtils.removeProgressDialog();
        offersAdapter.notifyItemInserted(loadedOffers.size() - 1);
    }

    /**
     * A "name" extra sets productName; without it productName becomes empty and productId is read
     * from "product_id". When the intent has no extras at all, nothing is read.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("name") != null) {
                productName = getIntent().getStringExtra("name");
            } else {
                productName = "";
                productId = getIntent().getStringExtra("product_id");

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds a slide-right exit animation to every back press, including the one from the
        // toolbar button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Bottom dialog for a price range and a category. Apply resets paging and fetches with the
     * chosen bounds and no category. Tapping a category resets the bounds to 0 and fetches that
     * category. The category list is loaded by its own request each time the dialog opens.
     */
    private void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        final Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_items_filter);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // These layout params are taken now but applied only after show, at the end of the method.
        wlp.gravity = Gravity.END | Gravity.BOTTOM;

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LinearLayout llCloseDialog = dialog.findViewById(R.id.llSoreFilter);
        final MyFontTextView txtprice = dialog.findViewById(R.id.txtprice);
        Button btnApply = dialog.findViewById(R.id.btnApplyFilter);
        RangeSeekBar rangeSeekBar = dialog.findViewById(R.id.rangeSeekbar);
        MyFontTextView tvPriceHightoLow = dialog.findViewById(R.id.tvPriceHightoLow);
        ListView listView = dialog.findViewById(R.id.rcvitemscategory);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);
        final TextView TextViewmin = dialog.findViewById(R.id.TextViewMin);
        final TextView TextViewmax = dialog.findViewById(R.id.TextViewMax);


        TextViewmax.setText("$"+maxPrice);
        TextViewmin.setText("$"+minPrice);
        // The bar spans 0 to the last reply's maximum price, with the lower thumb placed at its
        // minimum price.
        rangeSeekBar.setRangeValues(0, maxPrice);
        rangeSeekBar.setSelectedMinValue(minPrice);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                try {

                    // The selected values are read back from the bar, cast to Integer and stored
                    // as the bounds later fetches send. Any exception here leaves the previous
                    // bounds and labels unchanged.
                    Number minVal = bar.getSelectedMinValue();
                    Number maxVal = bar.getSelectedMaxValue();

                    minFilter = (Integer) minVal;
                    maxFilter = (Integer) maxVal;
                    TextViewmin.setText("$"+String.valueOf(minFilter));
                    TextViewmax.setText("$"+String.valueOf(maxFilter));
                } catch (Exception e) {

                }
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 and empty lists make the reply replace what is shown instead of extending
                // it; passing null as category also clears any category picked earlier.
                currentPage = 1;
                fetchedOffers.clear();
                loadedOffers.clear();

                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);
                AppLog.log("maxVal333",minFilter+"/"+maxFilter);
                dialog.dismiss();
            }
        });
        // The category request always sends page 1, zero sort and bounds and empty ids, whatever
        // filters are currently set.
        final JSONObject obj = new JSONObject();
        try {
            obj.put("page", 1);
            obj.put("sort_by", 0);
            obj.put("min", 0);
            obj.put("max", 0);
            obj.put("category_id", "");
            obj.put("product_id", "");
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY",e);
        }

        Call<items_offers> categoryCall = ApiClient2.getClient().create(ApiInterface.class).get_ecommerce_offer_filters(ApiClient2.makeJSONRequestBody(obj));
        categoryCall.enqueue(new Callback<items_offers>() {
            @Override
            public void onResponse(Call<items_offers> call, Response<items_offers> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getCategories().size() > 3) {
                            AppLog.log("get_id22",((categoriesOffers) response.body().getCategories().get(3)).get_id());
                        }
                        // Each reply builds a new adapter for the dialog's list from the returned
                        // categories.
                        categoryAdapter = new CategoryAdapter(Ecommerce_offers.this,response.body().getCategories());
                        listView.setAdapter(categoryAdapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                AppLog.log("get_id222",((categoriesOffers) response.body().getCategories().get(position)).get_id());
                                // Choosing a category drops the price bounds to 0 and fetches page
                                // 1 for that category's id; fetchOffers stores the id so scrolling
                                // keeps it.
                                currentPage = 1;
                                fetchedOffers.clear();
                                loadedOffers.clear();
                                minFilter = 0;
                                maxFilter = 0;
                                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,((categoriesOffers) response.body().getCategories().get(position)).get_id(),null);
                                dialog.dismiss();
                            }
                        });

                    } else {
                        AppUtils.removeProgressDialog();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<items_offers> call, Throwable t) {

            }
        });

        llCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Width, height and bottom-end gravity take effect only once they are set after show.
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Bottom dialog with four sort choices. Each one resets to page 1, clears both lists, stores
     * its code in sortOrder and fetches with the current price bounds. It passes no category, so
     * any category picked earlier is dropped.
     */
    private void showSortDialog() {
        final Dialog dialog = new Dialog(this);
        final Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mart_bottom_sheet);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.END | Gravity.BOTTOM;

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is shown before its views are looked up; its window attributes are applied at
        // the end.
        dialog.show();

        LinearLayout llCloseDialog = (LinearLayout) dialog.findViewById(R.id.llCloseDialog);
        MyFontTextView TvNew = (MyFontTextView) dialog.findViewById(R.id.tvNew);
        final MyFontTextView tvPriceLowtoHigh = (MyFontTextView) dialog.findViewById(R.id.tvPriceLowtoHigh);
        final MyFontTextView tvPriceHightoLow = (MyFontTextView) dialog.findViewById(R.id.tvPriceHightoLow);
        final MyFontTextView tvPopular = (MyFontTextView) dialog.findViewById(R.id.tvPopular);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);

        TvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                fetchedOffers.clear();
                loadedOffers.clear();
                sortOrder = 1;
                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);
                dialog.dismiss();
            }
        });
        tvPriceLowtoHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                fetchedOffers.clear();
                loadedOffers.clear();
                sortOrder = 3;
                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);
                dialog.dismiss();
            }
        });
        tvPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOrder = 2;
                currentPage = 1;
                fetchedOffers.clear();
                loadedOffers.clear();

                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);

                dialog.dismiss();
            }
        });

        tvPriceHightoLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                fetchedOffers.clear();
                loadedOffers.clear();
                sortOrder = 4;
                fetchOffers(currentPage,sortOrder,minFilter,maxFilter,null,null);
                dialog.dismiss();
            }
        });


        llCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setLoading(boolean visible) {
        // Both loading hooks map straight onto the base class's showLoading and hideLoading.
        if (visible)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onStatusMessage(String msg, int msgType) {
    }

    /**
     * Left empty; the toolbar back button here calls onBackPressed directly instead.
     */
    @Override
    protected void onBackNavigation() {

    }
}
