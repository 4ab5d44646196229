package com.renlaro.rider.components;

import android.content.Context;

import com.renlaro.rider.R;

/**
 * Tells the user to look in their mail inbox (a receipt was sent). OK, back and a touch outside
 * all go through cancel(), which a screen may override.
 */
public class CheckInboxDialog extends FormDialog {

    public CheckInboxDialog(Context context, String message) {
        super(context);
        showText(messageView, message);
        setButtons(context.getString(R.string.common_ok), null);
        positiveButton.setOnClickListener(v -> cancel());
    }
}
