/*
 * A text view that swaps its typeface for the semibold app font after the superclass constructor
 * has applied the layout's attributes.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.FontUtils;

/**
 * A TextView drawn in the app font (assets/fonts/sf-ui-display-semibold.otf).
 */
public class MyFontTextViewSemiBold extends AppCompatTextView {

    public MyFontTextViewSemiBold(Context context) {
        super(context);
        init();
    }

    public MyFontTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFontTextViewSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview skips the font lookup and shows the default typeface. Because
        // init runs after super, the style read below is already the one set in the layout.
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/sf-ui-display-semibold.otf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
