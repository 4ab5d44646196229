/*
 * Shows the chat for one order and sends new messages to it. The order id comes from the intent.
 * fetchChats posts it with the user id and redraws the list from the returned message array; it
 * runs on resume, and every second from a Handler loop that onCreate starts and only onDestroy
 * stops. sendMessage posts the typed text as a single user message, and on success refetches the
 * chat and clears the input.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.ChatMessagesAdapter;
import api.ApiClient2;
import responses.SimpleResponse;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatsDetailActivity extends BaseActivity implements BaseActivity.NetworkListener {

    /**
     * Last message array received; null until the first reply, and fetchChats then reads the
     * previous count as -1.
     */
    private JsonArray messages;
    RecyclerView chatRecycler;
    LinearLayout emptyLayout;
    private ChatMessagesAdapter chatAdapter;
    private ShimmerFrameLayout shimmerLayout;
    private String orderId;
    TextView messageInput;
    ImageView sendButton;
    SessionManager userSession;
    /**
     * Carries the one-second poll; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    private JsonObject chatObject;

    /**
     * Without extras orderId stays null, and fetchChats then sends order_id as a JSON null.
     */
    private void readOrderIdFromIntent() {

        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("order_id");

            String.valueOf(messages);
        }
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String message, int statusCode) {

    }

    @Override
    public void onLocationChanged(boolean isGpsEnabled) {
        if (isGpsEnabled) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationUnavailable() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chats_detail);
        userSession = SessionManager.getInstance(this);
        chatRecycler = findViewById(R.id.rcv_chat_details);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        emptyLayout = findViewById(R.id.layout_empty);
        sendButton = findViewById(R.id.img_send_message);
        messageInput = findViewById(R.id.txt_message);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        chatRecycler.setLayoutManager(layoutManager);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_help));
        // Must run before the first poll and the fetch in onResume, since both send orderId.
        readOrderIdFromIntent();
        // Each run posts the next on the handler field, so runs start 1000 ms apart on the main
        // thread. A reply slower than that lets requests overlap.
        Runnable setJsonRunnable = new Runnable() {
            @Override
            public void run() {
                fetchChats();
                // Reschedule the next refresh after one second
                handler.postDelayed(this, 1000);
            }
        };

        // The first poll runs one second after creation; onResume also fetches at once, so the
        // list fills without waiting for it.
        handler.postDelayed(setJsonRunnable, 1000);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only length, so text made only of spaces is still sent.
                if(!TextUtils.isEmpty(messageInput.getText().toString())) {
                    sendMessage();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        fetchChats();

    }

    /**
     * Each reply replaces the adapter with the full message array and scrolls to the last item when
     * the message count changed, otherwise keeps the scroll position; an
     * empty array asks for position -1. After the first reply the shimmer stays GONE, so later
     * polls do not show it again.
     */
    public void fetchChats() {
        shimmerLayout.startShimmer();
        JsonObject object = new JsonObject();
        object.addProperty("user_id", userSession.getUserId());
        object.addProperty("order_id", orderId);

        ApiClient2.getClient().create(ApiInterface.class).get_user_save_chat(ApiClient2.makeGSONRequestBody(object)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    if (response.body().get("success").getAsBoolean()) {
                        AppUtils.removeProgressDialog();
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        if (response.body().has("chat")) {
                            chatObject = response.body().get("chat").getAsJsonObject();
                            // Example: a first reply with 3 messages gives 3 ≠ -1, so the list
                            // scrolls to index 2; a later poll still at 3 restores the saved
                            // position; a fourth message scrolls to index 3.
                            int previousCount = messages != null ? messages.size() : -1;
                            messages = chatObject.get("message").getAsJsonArray();
                            // Saved before the adapter swap so the same position can be restored
                            // when no new message arrived.
                            Parcelable listState = chatRecycler.getLayoutManager().onSaveInstanceState();
                            chatAdapter = new ChatMessagesAdapter(ChatsDetailActivity.this, messages);
                            chatRecycler.setAdapter(chatAdapter);
                            if (messages.size() != previousCount) {
                                chatRecycler.scrollToPosition(messages.size() - 1);
                            } else {
                                chatRecycler.getLayoutManager().onRestoreInstanceState(listState);
                            }
                        }

                    } else {
                        AppUtils.removeProgressDialog();
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLog.log(" error55 ", t.getMessage());
                AppUtils.removeProgressDialog();
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends user_id, server_token, order_id and a one-element message array with sender set to
     * user. A JSONException is only printed, and the request goes out with whatever fields were
     * set by then.
     */
    public void sendMessage() {
        AppUtils.showProgressDialog(this,false);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userSession.getUserId());
            object.put("server_token", userSession.getSessionToken());
            object.put("order_id", orderId);

            JSONArray actionsArray = new JSONArray();
            JSONObject parameter=new JSONObject();
            parameter.put("text", messageInput.getText().toString());
            parameter.put("sender", "user");
            actionsArray.put(parameter);

            object.put("message", actionsArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient2.getClient().create(ApiInterface.class).user_save_chat(ApiClient2.makeJSONRequestBody(object)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        AppUtils.removeProgressDialog();
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        // Refetches so the sent message appears, then clears the input; when the
                        // send fails the typed text stays in the field.
                        fetchChats();
                        messageInput.setText("");

                    } else {
                        AppUtils.removeProgressDialog();
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                AppLog.log(" error55 ", t.getMessage());
                AppUtils.removeProgressDialog();
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        setNetworkListener(null);
    }

    @Override
    protected void onDestroy() {
        // Removing every callback and message ends the poll loop, which keeps running after onStop
        // until this point.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
