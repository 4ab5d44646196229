package com.renlaro.rider.components;

import android.content.Context;
import android.text.InputType;

import com.renlaro.rider.R;

/**
 * The referral code: before it is applied, a field for the code with apply and a close mark;
 * once the server took it (success), a confirmation with one button.
 */
public abstract class ReferralDialog extends FormDialog {

    public ReferralDialog(Context context, boolean success) {
        super(context);
        showClose(v -> onClose());
        if (success) {
            showText(titleView, context.getString(R.string.common_referral_applied_title));
            showText(messageView, context.getString(R.string.common_referral_applied));
            setButtons(context.getString(R.string.common_ok), null);
            positiveButton.setOnClickListener(v -> onConfirm());
        } else {
            showText(titleView, context.getString(R.string.common_referral_title));
            final MyFontEdittextView codeInput = showInput(input1, context.getString(R.string.common_referral_hint), InputType.TYPE_CLASS_NUMBER);
            setButtons(context.getString(R.string.common_apply), null);
            positiveButton.setOnClickListener(v -> onApply(codeInput));
        }
        setCancelable(false);
    }

    public abstract void onConfirm();

    public abstract void onApply(MyFontEdittextView codeInput);

    public abstract void onClose();
}
