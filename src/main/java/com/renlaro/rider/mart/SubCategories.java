/*
 * Shows a store's category browser: a vertical list of categories from the shared CurrentBooking
 * singleton, a four-column product grid, and a category page list for the chosen category. On
 * first setup the category at index 3 is selected and loaded. Tapping a category loads its
 * products and its page through two separate JSON requests. Both callbacks compare the id they
 * were sent with against currentCategoryId, which only loadProductsInCategory sets, so
 * loadCategoryPage relies on being called after it with the same id. Tapping a product opens its
 * details under the current category id.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CategoryListAdapter;
import adapters.CategoryProductsAdapter;
import adapters.EProductAdapter;

import api.ApiClient2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.categoryProducts_List;
import com.renlaro.rider.mart.models.responsemodels.products_in_category_mobile;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.util.ArrayList;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import settings.CurrentBooking;

import util.AppLog;
import util.AppUtils;

public class SubCategories extends BaseActivity {
    private EProductAdapter productsAdapter;
    private RecyclerView productsList;
    /**
     * Backing list handed to EProductAdapter. Product replies clear and refill this one instance
     * in place, and the adapters are notified about it.
     */
    private ArrayList<EProducts> products;
    /**
     * False whenever it is passed to the adapter; it is set in onCreate and again in
     * setupProductsAdapter.
     */
    private boolean loading;
    private CategoryListAdapter categoryAdapter;
    private RecyclerView categoryList;
    private CategoryProductsAdapter subCategoriesAdapter;
    private RecyclerView homeProductsList;
    TextView categoryTitle; 
    /**
     * Parcelables read from the intent extras. Each is null when its key is absent from the
     * bundle.
     */
    private Deliveries deliveryStore;
    private Deliveries supermarketStore;
    private Deliveries sweetStore;
    int selectedIndex = 0;
    /**
     * Id of the most recently requested category. Product and page replies that were sent for any
     * other id are ignored.
     */
    private String currentCategoryId;
    private ShimmerFrameLayout loadingShimmer;

    /**
     * Posts category_id with is_visible set to true and fills the category page list from the
     * reply. An empty list hides the section.
     */
    private void loadCategoryPage(final String categ_Id) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("category_id", categ_Id);
            jsonParams.put("is_visible",  true);
        } catch (JSONException ex) {
            AppLog.handleException("STORES_ACTIVITY", ex);
        }
        ApiInterface apiService =
                ApiClient2.getClient().create(ApiInterface.class);
        Call call = apiService.get_category_page_items(ApiClient2.makeJSONRequestBody(jsonParams));
        call.enqueue(new Callback<categoryProducts_List>() {
            @Override
            public void onResponse(Call<categoryProducts_List> call, Response<categoryProducts_List> response) {
                // Example: tapping category A then B sets currentCategoryId to B, so A's late
                // reply returns here and leaves the screen unchanged.
                if (!categ_Id.equals(currentCategoryId)) {
                    return;
                }
                AppUtils.showProgressDialog(SubCategories.this, false);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Any exception while reading or binding the reply, such as a null product
                        // list, hides the section and is logged.
                        try{
                            if (!response.body().getCategoryProducts().isEmpty()) {
                                homeProductsList.setVisibility(View.VISIBLE);
                                subCategoriesAdapter = new CategoryProductsAdapter(getApplicationContext(),
                                        response.body().getCategoryProducts());
                                homeProductsList.setAdapter(subCategoriesAdapter);
                            } else {
                                homeProductsList.setVisibility(View.GONE);
                            }
                        }catch (Exception e) {
                            
                            AppLog.log( " tvMobileAccessoriesm_bodyex", e.getMessage());
                            homeProductsList.setVisibility(View.GONE);
                        }
                    }
                }
                AppUtils.removeProgressDialog();
            }

            // Failures for a stale category are ignored as well. For the current category the page
            // section is hidden.
            @Override
            public void onFailure(Call<categoryProducts_List> call, Throwable t) {
                if (!categ_Id.equals(currentCategoryId)) {
                    return;
                }
                AppLog.log("category_page_failure", t.getMessage());
                homeProductsList.setVisibility(View.GONE);
                AppUtils.removeProgressDialog();
            }
        });
    }
    /**
     * Records categ_Id before posting it as category_id, so replies to requests for earlier
     * categories are dropped.
     */
    private void loadProductsInCategory(final String categ_Id) {
        currentCategoryId = categ_Id;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("category_id", categ_Id);
        } catch (JSONException ex) {
            AppLog.handleException("STORES_ACTIVITY", ex);
        }
        ApiInterface apiService =
                ApiClient2.getClient().create(ApiInterface.class);
        Call call = apiService.get_products_in_category_Filter(ApiClient2.makeJSONRequestBody(jsonParams));
        call.enqueue(new Callback<products_in_category_mobile>() {
            @Override
            public void onResponse(Call<products_in_category_mobile> call, Response<products_in_category_mobile> response) {
                if (!categ_Id.equals(currentCategoryId)) {
                    return;
                }
                // The shared list is cleared on every response for the current category,
                // including unsuccessful ones, before the result is checked.
                products.clear();
                // The adapter stays null until the first successful load creates it.
                if (productsAdapter != null) {
                    productsAdapter.notifyDataSetChanged();
                }
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        AppUtils.removeProgressDialog();
                        if (response.body().getProducts() != null) {
                            // Products are copied into the shared list one by one. A null product
                            // list leaves it empty.
                            for (EProducts product : response.body().getProducts()) {
                                products.add(product); 
                            }
                            // A new adapter is built on each successful load instead of reusing
                            // the existing one.
                            setupProductsAdapter(); 
                        }
                    }
                }  
                 AppUtils.removeProgressDialog();
            }
            @Override
            public void onFailure(Call<products_in_category_mobile> call, Throwable t) {
                if (!categ_Id.equals(currentCategoryId)) {
                    return;
                }
                AppLog.log("category_products_failure", t.getMessage());
                products.clear();
                if (productsAdapter != null) {
                    productsAdapter.notifyDataSetChanged();
                }
                AppUtils.removeProgressDialog();
            }
        });
    }


    /**
     * Replaces the grid adapter with one over the shared products list. A click reads the product
     * from the adapter's own list at the clicked position and opens its details under
     * currentCategoryId.
     */
    private void setupProductsAdapter() {
        loading = false;
            productsAdapter = new EProductAdapter(getApplicationContext(), products, loading) {
            @Override
            public void onItemClick(View v, int position) {

                    EProducts product = productsAdapter.getList().get(position);
                    AppLog.log("productsffffj",product.get_id().toString());
                    openProductDetails(product.get_id(), currentCategoryId);
            }

        };
        productsList.setAdapter(productsAdapter);
    }


    /**
     * Hides the loading shimmer and shows the categories. Later calls only refresh the existing
     * adapter. The first call builds the adapter, selects and loads index 3, and installs the tap
     * handler, so the list must hold at least four entries.
     */
    private void setupCategories() {
        loadingShimmer.stopShimmer();
        loadingShimmer.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        } else {
            // Only a list of more than eight entries has index 8. That entry is renamed to the
            // booking's category title.
            if (CurrentBooking.getInstance().getCategoryList().size() > 8) {
                CurrentBooking.getInstance().getCategoryList().get(8).setCategoryName(CurrentBooking.getInstance().getCategoryTitle());
            }
           categoryAdapter = new CategoryListAdapter(CurrentBooking.getInstance().getCategoryList(), this);
           categoryList.setAdapter(categoryAdapter);
            CurrentBooking.getInstance().getCategoryList().get(3).setSelected(1);
            // Products are requested before the page, so currentCategoryId already matches when
            // the page reply arrives.
            loadProductsInCategory(CurrentBooking.getInstance().getCategoryList().get(3).get_id());
            categoryTitle.setText(CurrentBooking.getInstance().getCategoryList().get(3).getCategoryName());
            loadCategoryPage(CurrentBooking.getInstance().getCategoryList().get(3).get_id());
            // Closes the dialog opened in onCreate. The two requests above are enqueued and
            // complete later.
            AppUtils.removeProgressDialog(); 
           categoryList.addOnItemTouchListener(new RecyclerItemTouchListener(this, categoryList, new OnItemClickListener() {
               @Override public void onItemClick(View view, int position) {
                    // Entries with category_type 1 change the selection but load nothing, and they
                    // keep the current title and lists.
                    if (CurrentBooking.getInstance().getCategoryList().get(position).getCategory_type() != 1) {
                        categoryTitle.setText(CurrentBooking.getInstance().getCategoryList().get(position).getCategoryName());
                        loadProductsInCategory(CurrentBooking.getInstance().getCategoryList().get(position).get_id());
                        loadCategoryPage(CurrentBooking.getInstance().getCategoryList().get(position).get_id());
                        AppUtils.showProgressDialog(SubCategories.this, false);
                    }
                   // Selection is exclusive: every entry is reset to 0 before the tapped one is
                   // set to 1.
                   int listItemCount = CurrentBooking.getInstance().getCategoryList().size();
                   for (int ia = 0; ia < listItemCount; ia++) {
                       CurrentBooking.getInstance().getCategoryList().get(ia).setSelected(0);
                   }
                   CurrentBooking.getInstance().getCategoryList().get(position).setSelected(1);

                   // a selection among the first three entries is moved to the fourth one
                   if (CurrentBooking.getInstance().getCategoryList().get(0).getSelected() == 1) {
                       CurrentBooking.getInstance().getCategoryList().get(0).setSelected(0);
                       CurrentBooking.getInstance().getCategoryList().get(3).setSelected(1);
                   } else if (CurrentBooking.getInstance().getCategoryList().get(1).getSelected() == 1) {
                       CurrentBooking.getInstance().getCategoryList().get(1).setSelected(0);
                       CurrentBooking.getInstance().getCategoryList().get(3).setSelected(1);
                   } else if (CurrentBooking.getInstance().getCategoryList().get(2).getSelected() == 1){
                       CurrentBooking.getInstance().getCategoryList().get(2).setSelected(0);
                       CurrentBooking.getInstance().getCategoryList().get(3).setSelected(1);
                   }
                   else {
                       CurrentBooking.getInstance().getCategoryList().get(position).setSelected(1);
                   }
                   // Example: tapping index 1 loads index 1's products (when its type is not 1),
                   // but the highlight ends on index 3. Tapping index 5 leaves index 5
                   // highlighted.
                   categoryAdapter.notifyDataSetChanged();
               }

               @Override
               public void onItemLongClick(View view, int position) {
                   
               }
           }));
        }
    }  

    /**
     * Without an extras bundle, all three stores keep their previous values.
     */
    private void readStoreExtras() {
        if (getIntent().getExtras() != null) {
            deliveryStore = getIntent().getExtras().getParcelable("delivery_store");
            sweetStore = getIntent().getExtras().getParcelable("sweet_store");
            supermarketStore = getIntent().getExtras().getParcelable("supermarket_store");
        }
    }
    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Connectivity and location changes drive the same internet dialog.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categories);
        loading = false;
        categoryList = findViewById(R.id.rcvAllStoreCategory);
        productsList = findViewById(R.id.rcvSubProducts);
        homeProductsList = findViewById(R.id.rcvhomepage);
        categoryTitle = findViewById(R.id.tvShopByBrands);
        loadingShimmer = findViewById(R.id.shimmer_all_category);
        // Products are shown four per row. Categories and page items are vertical lists.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        productsList.setHasFixedSize(true);
        productsList.setLayoutManager(gridLayoutManager);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(llm);
        // The list must exist before setupCategories starts the first product request, because the
        // reply to that request fills it.
        products = new ArrayList<>();
        homeProductsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SubCategories.this);
        homeProductsList.setLayoutManager(layoutManager);
           // The dialog stays up until setupCategories removes it on first setup.
           AppUtils.showProgressDialog(this, false);
        setupCategories();
        readStoreExtras();
        // The toolbar's action view is set only after initToolbar has run.
        initToolbar();
        setToolbarActionVisible(true);
        toolbarActionView.setText(getResources().getString(R.string.text_view_all));
        // The toolbar back button goes through onBackPressed, so the back transition applies here
        // too.
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyBackTransition();
    }

    @Override
    public void onLocationChanged(boolean isEnabled) {
        if (isEnabled) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String msg, int errorCode) {

    }

    /**
     * Restarts the shimmer that onPause stops, and redraws the grid over the shared list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loadingShimmer != null) loadingShimmer.startShimmer();
        if (productsAdapter != null ) {
            productsAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onPause() {
        if (loadingShimmer != null) loadingShimmer.stopShimmer();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
