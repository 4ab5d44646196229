package com.renlaro.rider.components;

import android.content.Context;

/**
 * A large number counting down (the seconds before a draw), set by the screen each tick.
 */
public class CountdownDialog extends FormDialog {

    public CountdownDialog(Context context) {
        super(context);
        // no buttons: the screen closes it when the count ends
        setButtons(null, null);
        setCancelable(false);
    }

    public void setCountdownText(String text) {
        showText(valueView, text);
    }
}
