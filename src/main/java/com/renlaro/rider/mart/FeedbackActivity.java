/*
 * Lets a user rate and review an order's store, or its provider when no store is given, and posts
 * the result to one of two endpoints. onCreate binds the views, wires the listeners, then reads
 * the store, order id and starting rating from the intent extras. The submit button and the
 * keyboard's done action both go through validateAndSubmit, which refuses a zero rating and
 * otherwise calls submitFeedback. A reply marked successful shows its message and closes the
 * screen with RESULT_OK.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;
import api.ApiClient2;

public class FeedbackActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private ImageView providerImage;
    private MyFontTextView providerNameView;
    private RatingBar ratingBar;
    private MyFontEdittextView reviewInput;
    private MyFontButton submitButton;
    /**
     * Null when the intent carries no store; that choice decides which endpoint and which JSON
     * keys submitFeedback uses.
     */
    private Store store;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initToolbar();
        setBackButtonVisible(true);
        setToolbarActionVisible(false);
        // Order matters: setListeners and loadStoreDetails use the view fields that bindViews
        // fills.
        bindViews();
        setListeners();
        loadStoreDetails();
    }

    /**
     * Binds all the views.
     */
    protected void bindViews() {
        providerImage = (ImageView) findViewById(R.id.ivProviderImageFeedback);
        providerNameView = (MyFontTextView) findViewById(R.id.tvProviderNameFeedback);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarFeedback);
        reviewInput = (MyFontEdittextView) findViewById(R.id.etFeedbackReview);
        submitButton = (MyFontButton) findViewById(R.id.btnSubmitFeedback);
    }

    /**
     * binds different event to the views.
     */
    protected void setListeners() {
        submitButton.setOnClickListener(this);
        reviewInput.setOnEditorActionListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Writes back the rating that was just reported, so the bar keeps the value the
                // user picked.
                FeedbackActivity.this.ratingBar.setRating(rating);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmitFeedback) {
            validateAndSubmit();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        if (textView.getId() == R.id.etFeedbackReview) {
            // Only the done action on the review field submits and consumes the event; other
            // actions and other views return false, so default handling continues.
            boolean isHandled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit();
                isHandled = true;
            }
            return isHandled;
        }
        return false;
    }

    @Override
    public void setLoading(boolean visible) {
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

    @Override
    protected void onBackNavigation() {
        // Toolbar back goes through onBackPressed, so it gets the same slide animation as the
        // system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Builds a JSON body with the session token, user id and order id, plus the rating and review
     * under store or provider keys, then enqueues it. The progress dialog is removed in both
     * callbacks. A JSONException while building is logged, and no request is sent.
     */
    private void submitFeedback() {
        AppUtils.showProgressDialog(this, false);
        ApiInterface apiService = ApiClient2
                .getClient().create(
                        ApiInterface.class);
        JSONObject obj = new JSONObject();
        try {

            Call<IsSuccessResponse> call;
            obj.put("server_token", session.getSessionToken());
            obj.put("user_id", session.getUserId());
            obj.put("order_id", orderId);
            // without a store the rating goes to the provider
            if (null == store) {
                obj.put("user_rating_to_provider", ratingBar.getRating());
                obj.put("user_review_to_provider", reviewInput.getText().toString());
                call = apiService.setFeedbackProvider(ApiClient2.makeJSONRequestBody(obj));
            } else {
                obj.put("user_rating_to_store", ratingBar.getRating());
                obj.put("user_review_to_store", reviewInput.getText().toString());
                call = apiService.setFeedbackStore(ApiClient2.makeJSONRequestBody(obj));

            }

            AppLog.log("FEED_BACK_PARAM", obj.toString());
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    AppUtils.removeProgressDialog();
                    if (apiUtils.isSuccessful(response)) {
                        // A reply whose success flag is false shows the error for its code and
                        // keeps the screen open, so the user can try again.
                        if (response.body().isSuccess()) {
                            AppUtils.showToast(
                                    response.body().getMessage(), FeedbackActivity.this);
                            // RESULT_OK tells the calling screen that the feedback was accepted.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), FeedbackActivity.this);
                        }
                    }

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.removeProgressDialog();
                    AppLog.handleException(OrderCompleteActivity.class.getName(), t);
                }
            });
        } catch (JSONException e) {
            AppLog.handleException(OrderCompleteActivity.class.getName(), e);
        }
    }

    private void loadStoreDetails() {
        if (getIntent() != null) {
            // Reads extras selected_store, order_id and rating; a missing rating reads as 0, which
            // validateAndSubmit refuses until the user picks one.
            store = getIntent().getExtras().getParcelable("selected_store");
            orderId = getIntent().getExtras().getString("order_id");
            ratingBar.setRating(getIntent().getExtras().getFloat("rating"));
        }
        if (store != null) {
            // The store image is circle-cropped, with ic_no_image shown while it loads and if
            // loading fails.
            Glide.with(this).load
                    (store.getImageUrl()).circleCrop().placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null)).error(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_image, null)).into(providerImage);
            providerNameView.setText(store.getName());
        }
    }


    private void validateAndSubmit() {
        // A rating of 0 counts as no rating: only a toast is shown and no request is made.
        if (0 == ratingBar.getRating()) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_give_rating), this);
        } else {
            submitFeedback();
        }

    }


}
