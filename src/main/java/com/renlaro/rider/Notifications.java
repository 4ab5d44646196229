/*
 * Full-screen notification view. It renders the "message" intent extra as HTML into the body text,
 * swaps in the alternate brand's logo when that brand is active, and records "FMAP" as the
 * session's from-page.
 */
package com.renlaro.rider;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renlaro.rider.components.MyFontTextView;

import util.AppUtils;

public class Notifications extends BaseActivity {

    @Override
    public void onLocationChanged(boolean isEnable) {

    }

    @Override
    public void onConnectivityChanged(boolean isEnable) {

    }

    @Override
    public void onLocationReady() {

    }

    @Override
    public void onLocationFailed() {

    }

    @Override
    public void onBackNavigation() {

    }

    ImageView logoImage;
    MyFontTextView messageText;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        logoImage=(ImageView)findViewById(R.id.ivlogo);
        if (AppUtils.isAlternateBrand())
            logoImage.setImageResource(R.mipmap.ic_launcher_feres);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        messageText=(MyFontTextView)findViewById(R.id.tvNotificationBody);

        message = getIntent().getStringExtra("message");

        // Any exception during HTML parsing or setText is ignored, leaving the body as laid out.
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // for 24 api and more
                messageText.setText(Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY));
            } else {
                // or for older api
                messageText.setText(Html.fromHtml(message));
            }
        }
        catch (Exception e)
        {
        }

        // This sits after the try block, so the from-page is stored even when the message could
        // not be rendered.
        session.setFromPage("FMAP");


    }

    @Override
    public void onClick(View v) {

    }
}
