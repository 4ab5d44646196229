package com.renlaro.rider.components;

import android.content.Context;
import android.text.TextUtils;

import com.renlaro.rider.R;

/**
 * A message with one button. The message can be replaced while the dialog is showing.
 */
public abstract class MessageDialog extends FormDialog {

    /**
     * @param doneText the button's text; when empty the button says OK
     */
    public MessageDialog(Context context, String message, String doneText) {
        super(context);
        showText(messageView, message);
        setButtons(TextUtils.isEmpty(doneText) ? context.getString(R.string.common_ok) : doneText, null);
        positiveButton.setOnClickListener(v -> onDoneClicked());
        setCancelable(false);
    }

    public void updateMessage(String message) {
        showText(messageView, message);
    }

    public abstract void onDoneClicked();
}
