/*
 * An edit field that swaps its typeface for the regular app font after the superclass constructor
 * has applied the layout's attributes; OtpView builds on it.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ui.FontUtils;

/**
 * An EditText drawn in the app font (assets/fonts/openSans_regular.ttf).
 */
public class MyFontEdittextView extends AppCompatEditText {

    public MyFontEdittextView(Context context) {
        super(context);
        init();
    }

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview skips the font lookup and shows the default typeface. Because
        // init runs after super, the style read below is already the layout's.
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/openSans_regular.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
