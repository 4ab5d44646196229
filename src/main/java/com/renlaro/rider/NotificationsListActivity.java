/*
 * Lists the signed-in user's notifications in a RecyclerView and shows one of them in a detail
 * pane when it is tapped, or at once when the activity is started with a non-empty "message"
 * extra. loadNotifications posts the user id and session token with request code 4446. onResponse
 * sends a non-empty reply to showNotifications, which refills the shared notifications list
 * through AddressParser and binds a new adapter. The list container and the detail scroll view are
 * swapped by visibility, and both back handlers close the detail pane before leaving the screen.
 */
package com.renlaro.rider;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.NotificationsAdapter;
import network.ApiRequest;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

import session.NotificationItem;

import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;
import session.SessionManager;

public class NotificationsListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NotificationsAdapter adapter;
    /**
     * Shared by the click handler and showNotifications. Positions from onItemClick index straight
     * into this list, so it must hold the same items the adapter was built from.
     */
    private ArrayList<NotificationItem> notifications;
    private ScrollView contentScroll;
    private LinearLayout messagesLayout;
    private ImageView imageView;
    private TextView titleText, dateText, bodyText;
    private Button okButton;
    String messageHtml;
    private int selectedIndex = 0;
    private View.OnKeyListener keyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_notifications));

        recyclerView = findViewById(R.id.history_recycler_view);
        contentScroll = findViewById(R.id.linear_message_content);
        messagesLayout = findViewById(R.id.linearlayout_messages);
        okButton = findViewById(R.id.button_message_ok);
        titleText = findViewById(R.id.message_title);
        dateText = findViewById(R.id.message_date);
        bodyText = findViewById(R.id.message_body);
        imageView = findViewById(R.id.message_image);

        // Done goes back from the detail pane to the list by swapping the two containers'
        // visibility.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messagesLayout.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.GONE);
            }
        });

        // List
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Show hidden message
                selectedIndex = position;
                messagesLayout.setVisibility(View.GONE);
                contentScroll.setVisibility(View.VISIBLE);
                // Title, date, body and image all come from the item at the tapped position. Date
                // and time are joined with one space, so date "D" and time "T" show as "D T".
                titleText.setText(notifications.get(position).getTitle());
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(String.format("%s %s", notifications.get(position).getDate(), notifications.get(position).getTime()));
                messageHtml = notifications.get(position).getMessage();
                try {
                    // Android API 24 (VERSION_CODES.N) and later use the two-argument fromHtml
                    // with legacy mode, and older versions use the one-argument form. If parsing
                    // throws, the body keeps whatever text it had before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        bodyText.setText(Html.fromHtml(messageHtml, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
                    }else bodyText.setText(Html.fromHtml(messageHtml));
                } catch (Exception e) {
                    // do nothing
                }
                // Objects.equals tolerates null, so the empty-string test can run before the null
                // test. Only a non-empty image name reaches Glide. Otherwise the view is hidden,
                // so a picture from a previously opened item does not stay on screen.
                if (!Objects.equals(notifications.get(position).getImage(), "") && notifications.get(position).getImage() != null){
                    imageView.setVisibility(View.VISIBLE);
                    try {
                        // Download image
                        Glide.with(NotificationsListActivity.this)
                                .load("https://images.example/ride/"+ notifications.get(position).getImage()).skipMemoryCache(true).into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else imageView.setVisibility(View.GONE);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Assigned before the request starts, so the response handler always has a list to clear
        // and fill.
        notifications = new ArrayList<>();

        loadNotifications();


        keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (contentScroll.getVisibility() == View.VISIBLE){
                    contentScroll.setVisibility(View.GONE);
                    messagesLayout.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    return true;
                }

            }
        };


        // On this launch path the detail pane opens over the list, which is still loading. The
        // date line is hidden because no date extra is read. The "image" extra is loaded as a
        // complete URL instead of being joined to the base used for list items, and when it is
        // missing or empty the image view keeps its layout visibility.
        if (getIntent().getExtras() != null && getIntent().getStringExtra("message") != null && !getIntent().getStringExtra("message").equals("")) {
            // Show hidden message
            messagesLayout.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            titleText.setText(getIntent().getStringExtra("title"));
            dateText.setVisibility(View.GONE);
            messageHtml = getIntent().getStringExtra("message");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bodyText.setText(Html.fromHtml(messageHtml, Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
                }else bodyText.setText(Html.fromHtml(messageHtml));
            } catch (Exception e) {
                // do nothing
            }
            if (!Objects.equals(getIntent().getStringExtra("image"), "") && getIntent().getStringExtra("image") != null){
                imageView.setVisibility(View.VISIBLE);
                try {
                    // Download image
                    Glide.with(this)
                            .load(getIntent().getStringExtra("image")).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * The reply arrives later in onResponse under code 4446. The progress dialog shown here is
     * removed there, either for an empty reply or in showNotifications. If building the JSON body
     * throws, neither the dialog nor the request is started.
     */
    private void loadNotifications(){
        JSONObject obj = new JSONObject();
        try {
            obj.accumulate("user_id", SessionManager.getUserId());
            obj.accumulate("token", SessionManager.getSessionToken());

            AppUtils.showProgressDialog(this, "", false, null);
            // Make Api request
            new ApiRequest(this, "https://api.example/getusernotifications", obj, 4446, this,
                    "POST");
        } catch (Exception e) {
        }
    }

    private void showNotifications(String jsonData) {
        // Clearing first means a repeated response replaces the entries instead of appending to
        // them. A new adapter is bound only when parseNotifications returns true.
        notifications.clear();
        AppUtils.removeProgressDialog();
        boolean returned = AddressParser.parseNotifications(jsonData, notifications);
        // Update adapter
        if (returned){
            adapter = new NotificationsAdapter(this, notifications);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setLoading(boolean a) {
        if (a)
            showLoading();
        else hideLoading();
    }

    @Override
    public void onResponse(String b, int a) {

        // An empty reply only dismisses the progress dialog, so the parser never sees an empty
        // string. Any request code other than 4446 is ignored.
        if (TextUtils.isEmpty(b)){
            AppUtils.removeProgressDialog();
            return;
        }

        if (a == 4446) {
            AppLog.log("GET_USER_NOTIFICATIONS", b);
            showNotifications(b);
        }
    }

    @Override
    public void onLocationChanged(boolean a) {
        if (a)
            hideLocationDialog();
        else
            showLocationDialog();
    }

    @Override
    public void onNetworkLost() {
        showInternetDialog();
    }

    @Override
    public void onNetworkAvailable() {
        hideInternetDialog();
    }

    @Override
    public void onBackNavigation() {
        // Toolbar back closes an open detail pane. Otherwise it defers to onBackPressed, which
        // finds the pane hidden and leaves the screen.
        if (contentScroll.getVisibility() == View.VISIBLE){
            contentScroll.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.VISIBLE);
        } else onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (contentScroll.getVisibility() == View.VISIBLE){
            contentScroll.setVisibility(View.GONE);
            messagesLayout.setVisibility(View.VISIBLE);
        } else{
            // overridePendingTransition is called right after the finish triggered by
            // super.onBackPressed, so the slide-in-left/slide-out-right animation applies to this
            // exit.
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setNetworkListener runs on every resume, not only on creation.
        setNetworkListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
    }


}
