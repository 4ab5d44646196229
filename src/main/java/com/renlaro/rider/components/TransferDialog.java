package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * Sending points to another user: the receiver's phone number and the number of points. The
 * confirm button hands both fields and the transfer mode to the screen, which checks them.
 */
public abstract class TransferDialog extends FormDialog {

    /**
     * @param pointsLabel  hint of the points field
     * @param cancelable   whether back and a touch outside close the dialog
     * @param transferMode the user's transfer mode, handed back with the fields
     */
    public TransferDialog(Context context, String title, String confirmText, String cancelText, String phoneHint, String pointsLabel, boolean cancelable, final int transferMode) {
        super(context);
        showText(titleView, title);
        showClose(v -> onCloseClick());
        final EditText phoneInput = showInput(input1, phoneHint, InputType.TYPE_CLASS_PHONE);
        final EditText pointsInput = showInput(input2, pointsLabel, InputType.TYPE_CLASS_NUMBER);
        setButtons(confirmText, cancelText);
        positiveButton.setOnClickListener(v -> onPositiveClick(phoneInput, pointsInput, transferMode));
        negativeButton.setOnClickListener(v -> onNegativeClick());
        setCancelable(cancelable);
    }

    public abstract void onNegativeClick();

    public abstract void onCloseClick();

    public abstract void onPositiveClick(EditText phoneInput, EditText pointsInput, int type);
}
