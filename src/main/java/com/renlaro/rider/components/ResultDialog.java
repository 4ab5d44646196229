package com.renlaro.rider.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renlaro.rider.R;

import com.bumptech.glide.Glide;

/**
 * The outcome of a lucky draw: won or not, the value drawn, the prize's picture, the server's
 * message and, for a prize still locked, the trips left before it can be used.
 */
public abstract class ResultDialog extends FormDialog {

    /**
     * @param code          the value drawn
     * @param tripsToUnlock trips left before the prize unlocks; "0" or empty for none
     * @param type          the kind of prize ("Food" or a ride prize)
     * @param picture       URL of the prize's picture, may be empty
     */
    public ResultDialog(Context context, String code, String message, boolean success, String tripsToUnlock, String type, String picture) {
        super(context);
        showText(titleView, context.getString(success ? R.string.common_result_won : R.string.common_result_lost));
        showText(valueView, code);
        StringBuilder text = new StringBuilder(message == null ? "" : message);
        if (success && !TextUtils.isEmpty(tripsToUnlock) && !"0".equals(tripsToUnlock)) {
            text.append(text.length() > 0 ? "\n" : "").append(context.getString(R.string.common_result_unlock, tripsToUnlock, type));
        }
        showText(messageView, text);
        if (!TextUtils.isEmpty(picture)) {
            pictureView.setVisibility(View.VISIBLE);
            Glide.with(context).load(picture).placeholder(R.drawable.common_picture_placeholder).into(pictureView);
        }
        setButtons(context.getString(R.string.common_ok), null);
        positiveButton.setOnClickListener(v -> onResultConfirmed());
        setCancelable(false);
    }

    /** Replaces the value shown (a new result while the dialog is open). */
    public void updateResult(String code) {
        showText(valueView, code);
    }

    public abstract void onResultConfirmed();
}
