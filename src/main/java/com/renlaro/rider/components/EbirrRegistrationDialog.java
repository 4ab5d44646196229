/*
 * Builds the three-name registration form on the shared FormDialog frame and wires its close mark
 * and two buttons to abstract callbacks. The dialog never dismisses itself and back or an outside
 * touch does not close it, so a subclass must close it from one of the callbacks.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.renlaro.rider.R;

/**
 * Registering for the ebirr wallet: first, middle and last name. The positive button hands the
 * three fields to the screen, which checks them.
 */
public abstract class EbirrRegistrationDialog extends FormDialog {

    public EbirrRegistrationDialog(Context context, String title, String positiveText, String negativeText) {
        super(context);
        showText(titleView, title);
        showClose(v -> onCloseClicked());
        // One input type for all three fields, so the keyboard starts every word with a capital.
        int nameType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        final EditText firstName = showInput(input1, context.getString(R.string.common_first_name_hint), nameType);
        final EditText middleName = showInput(input2, context.getString(R.string.common_middle_name_hint), nameType);
        final EditText lastName = showInput(input3, context.getString(R.string.common_last_name_hint), nameType);
        setButtons(positiveText, negativeText);
        // The EditText views themselves are handed over, so the screen can read them, check them
        // and set errors on them.
        positiveButton.setOnClickListener(v -> onPositiveClicked(firstName, middleName, lastName));
        negativeButton.setOnClickListener(v -> onNegativeClicked());
        setCancelable(false);
    }

    public abstract void onCloseClicked();

    public abstract void onNegativeClicked();

    public abstract void onPositiveClicked(EditText firstName, EditText middleName, EditText lastName);
}
