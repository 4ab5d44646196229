package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import com.renlaro.rider.R;

/**
 * Asks for the name of the home or the work place; save hands the name to the screen.
 */
public abstract class PlaceNameDialog extends FormDialog {

    public PlaceNameDialog(Context context, boolean isHome) {
        super(context);
        showText(titleView, context.getString(isHome ? R.string.common_home_name : R.string.common_work_name));
        final MyFontEdittextView nameInput = showInput(input1, context.getString(R.string.common_place_name_hint), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        setButtons(context.getString(R.string.common_save), context.getString(R.string.common_cancel));
        negativeButton.setOnClickListener(v -> dismiss());
        positiveButton.setOnClickListener(v -> {
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                nameInput.setError(context.getString(R.string.common_place_name_hint));
                nameInput.requestFocus();
            } else {
                onPlaceNameSaved(name);
            }
        });
    }

    public abstract void onPlaceNameSaved(String name);
}
