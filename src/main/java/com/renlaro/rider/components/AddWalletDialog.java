package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.renlaro.rider.R;

/**
 * Paying into the wallet: the wallet PIN (4 digits) and the amount. The positive button hands
 * both fields to the screen, which checks them.
 */
public abstract class AddWalletDialog extends FormDialog {

    /**
     * @param cancelable whether back and a touch outside close the dialog
     */
    public AddWalletDialog(Context context, String title, String positiveText, String negativeText, Boolean cancelable) {
        super(context);
        showText(titleView, title);
        showClose(v -> onCloseClicked());
        final EditText pinInput = showInput(input1, context.getString(R.string.common_pin_hint), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        final EditText amountInput = showInput(input2, context.getString(R.string.common_amount_hint), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setButtons(positiveText, negativeText);
        positiveButton.setOnClickListener(v -> onPositiveClicked(pinInput, amountInput));
        negativeButton.setOnClickListener(v -> onNegativeClicked());
        setCancelable(Boolean.TRUE.equals(cancelable));
    }

    public abstract void onCloseClicked();

    public abstract void onNegativeClicked();

    public abstract void onPositiveClicked(EditText pinInput, EditText amountInput);
}
