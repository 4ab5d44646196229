package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.renlaro.rider.R;

/**
 * Asks for a name and an email address; the add button hands both fields to the screen, which
 * checks them.
 */
public abstract class NameDialog extends FormDialog {

    public NameDialog(Context context, String title, String addText, String nameHint) {
        super(context);
        showText(titleView, title);
        final EditText nameInput = showInput(input1, nameHint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final EditText emailInput = showInput(input2, context.getString(R.string.common_email_hint), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setButtons(addText, null);
        positiveButton.setOnClickListener(v -> onAddClicked(nameInput, emailInput));
        setCancelable(false);
    }

    public abstract void onAddClicked(EditText nameInput, EditText emailInput);
}
