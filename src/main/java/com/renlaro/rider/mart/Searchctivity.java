/*
 * Lets the user search store items by name. Typing three or more characters into the search field
 * posts the text to the item-search endpoint, and a matching reply is stored on the shared cart
 * and shown in a vertical list. Each keystroke past that threshold sends its own request, and a
 * reply is dropped unless the field still holds the text it was sent for. On creation the screen
 * also loads the cart with the common request parameters, refreshes the cart count and toggles the
 * soft keyboard. The clear button empties the field, which in turn hides the list and the button
 * itself.
 */
package com.renlaro.rider.mart;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchResultsAdapter;

import api.ApiClient2;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.searchItemsByNameResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;

public class Searchctivity extends BaseActivity {
    private RecyclerView resultsRecycler;
    private SearchResultsAdapter resultsAdapter;
    MyFontEdittextView searchEditText;
    ImageView  clearSearchButton;


    /**
     * Posts the common parameters as a JSON body. On a reply, apiUtils.parseCart runs before
     * updateCartCount is called. A failed call is only logged.
     */
    private void loadCart() {
        ApiInterface apiService =
                ApiClient2.getClient().create(ApiInterface.class);

        Call call = apiService.getCart(ApiClient2.makeJSONRequestBody(getCommonParams()));
        call.enqueue(new Callback<NewCartResponse>() {

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                apiUtils.parseCart(response);
                updateCartCount();
            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
            }
        });
    }

    /**
     * Sends the typed text as "name" in a JSON body. Results are stored and shown only when the
     * body exists, reports success and holds at least one item, and only while the field still
     * holds itemName. An empty match list leaves the previous results on screen.
     */
    private void searchItemsByName(String itemName){
        JSONObject jsonParams = new JSONObject();
        try {
            if (itemName.isEmpty()) {
                jsonParams.put("name","");
            } else {
                jsonParams.put("name", itemName);
            }
        } catch (JSONException ex) {
            AppLog.handleException("STORES_ACTIVITY", ex);
        }
        ApiInterface apiService =
                ApiClient2.getClient().create(ApiInterface.class);
        Call call = apiService.search_items_by_name(ApiClient2.makeJSONRequestBody(jsonParams));
        call.enqueue(new Callback<searchItemsByNameResponse>() {

            @Override
            public void onResponse(Call<searchItemsByNameResponse> call, Response<searchItemsByNameResponse> response) {
                // Example: typing "mil" then "milk" sends two requests. If the "mil" reply lands
                // after the field reads "milk", it is discarded here, so it cannot overwrite
                // results for the current text.
                if (!itemName.equals(searchEditText.getText().toString())) {
                    return;
                }
                if (response.body() != null) {
                    if (response.body().isSuccess()) {
                        if (!response.body().getFoundItems().isEmpty()) {
                            // Matches are kept on the cart object, and showSearchResults reads
                            // them back from there rather than from this response.
                            cart.setSearchItems(response.body().getFoundItems());
                            showSearchResults();
                        }
                    }
                }
            }

            // A failed request changes nothing on screen.
            @Override
            public void onFailure(Call<searchItemsByNameResponse> call, Throwable t) {

            }
        });

    }




    /**
     * Builds a fresh adapter and layout manager on every call, so each result set replaces the
     * list as a whole instead of being merged into it.
     */
    private void showSearchResults() {
        resultsAdapter = new SearchResultsAdapter( cart.getSearchItems(), this);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultsRecycler.setAdapter(resultsAdapter);
    }


    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loss of connectivity and a disabled location setting both show the same internet dialog, and
     * either turning back on hides it.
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
     * The given view supplies the window token that the keyboard is hidden from.
     */
    public void hideKeyboard(Context mContext, View mEditText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Must run before the listeners in onCreate are attached, since they dereference these three
     * views.
     */
    protected void bindViews() {



        resultsRecycler=findViewById(R.id.rcvSearchItems);
        searchEditText=findViewById(R.id.etStoreSearchx);
        clearSearchButton=findViewById(R.id.ivClearSearchTextx);
    }

    protected void setupToolbar() {

    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it open, so it shows
     * the keyboard only if it is hidden when called.
     */
    public void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchctivity_mart);
        // Views are bound first, and the toolbar is initialised before its menu and action views
        // are shown or hidden below.
        bindViews();
        initToolbar();
        setToolbarIconVisible(false);
        toolbarMenuView.setVisibility(View.VISIBLE);
        toolbarActionView.setVisibility(View.GONE);
        showKeyboard();
        setFilterIconVisible(false);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.search_by_item));
        loadCart();
        setCartIconVisible(false);
        setNetworkListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLog.log("searach: ","222"); 
                // search only once more than two characters are typed
                if (s.length() > 2) {
                    // Example: with "ab" the list and the clear button are hidden. The third
                    // character, giving "abc", shows both and sends "abc". Deleting back to two
                    // characters hides them again, but results already stored on the cart remain
                    // there.
                    resultsRecycler.setVisibility(View.VISIBLE);
                    searchItemsByName(s.toString()); 
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else{
                    clearSearchButton.setVisibility(View.GONE);
                    resultsRecycler.setVisibility(View.GONE);

                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });


        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Setting the text to empty fires onTextChanged with length 0, which hides the
                // results list and this button.
                searchEditText.setText("");
                hideKeyboard(Searchctivity.this, searchEditText);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden and the slide transition applied after the base back handling has
        // run.
        super.onBackPressed();

       hideKeyboard( Searchctivity.this,searchEditText);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
