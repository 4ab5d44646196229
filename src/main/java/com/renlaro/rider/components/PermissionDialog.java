package com.renlaro.rider.components;

import android.content.Context;

/**
 * Why the app needs a permission that was refused: the message, a negative button (keep it
 * refused) and a positive one (ask again).
 */
public abstract class PermissionDialog extends FormDialog {

    public PermissionDialog(Context context, String message, String negativeText, String positiveText) {
        super(context);
        showText(messageView, message);
        setButtons(positiveText, negativeText);
        positiveButton.setOnClickListener(v -> onPositiveClick());
        negativeButton.setOnClickListener(v -> onNegativeClick());
        setCancelable(false);
    }

    public abstract void onNegativeClick();

    public abstract void onPositiveClick();
}
