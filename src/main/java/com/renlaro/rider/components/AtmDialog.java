package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import com.renlaro.rider.R;

/**
 * The ATM card that cash goes to. Without a card on record (hasSavedAtm false) it asks for the
 * card number, with a box to keep it for next time, and submit hands the field to the screen.
 * With the card the server found, it shows the customer, the card owner and the number, and
 * continue goes on with the exchange.
 */
public abstract class AtmDialog extends FormDialog {

    public AtmDialog(Context context, boolean hasSavedAtm, String customerName, String cardOwner, String atmNumber) {
        super(context);
        showText(titleView, context.getString(R.string.common_atm_title));
        if (hasSavedAtm) {
            showText(messageView, context.getString(R.string.common_atm_details, customerName, cardOwner, atmNumber));
            setButtons(context.getString(R.string.common_continue), context.getString(R.string.common_cancel));
            positiveButton.setOnClickListener(v -> onContinue());
        } else {
            final MyFontEdittextView atmInput = showInput(input1, context.getString(R.string.common_atm_hint), InputType.TYPE_CLASS_NUMBER);
            optionCheckBox.setVisibility(View.VISIBLE);
            optionCheckBox.setText(R.string.common_atm_save);
            optionCheckBox.setOnCheckedChangeListener((button, checked) -> onCheckChanged((CheckBox) button));
            setButtons(context.getString(R.string.common_submit), context.getString(R.string.common_cancel));
            positiveButton.setOnClickListener(v -> onSubmit(atmInput));
        }
        negativeButton.setOnClickListener(v -> onCancel());
        setCancelable(false);
    }

    public abstract void onCheckChanged(CheckBox checkBox);

    public abstract void onSubmit(MyFontEdittextView atmInput);

    public abstract void onCancel();

    public abstract void onContinue();
}
