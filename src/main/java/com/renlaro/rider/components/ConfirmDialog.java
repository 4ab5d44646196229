package com.renlaro.rider.components;

import android.content.Context;

/**
 * A question with a yes and a no: a title, a message, the positive button (on the right) and
 * the negative one. The no button closes the dialog unless a subclass does more.
 */
public abstract class ConfirmDialog extends FormDialog {

    /**
     * @param cancelable whether back and a touch outside close the dialog
     */
    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, boolean cancelable) {
        super(context);
        showText(titleView, title);
        showText(messageView, message);
        setButtons(positiveText, negativeText);
        positiveButton.setOnClickListener(v -> onPositiveClick());
        negativeButton.setOnClickListener(v -> onNegativeClick());
        setCancelable(cancelable);
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
        this(context, title, message, positiveText, negativeText, true);
    }

    /** A notice with one button, the positive one. */
    public ConfirmDialog(Context context, String title, String message, String positiveText) {
        this(context, title, message, positiveText, null, true);
    }

    public abstract void onPositiveClick();

    public void onNegativeClick() {
        dismiss();
    }
}
