package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.FontUtils;

/**
 * A title TextView drawn in the app font (assets/fonts/openSans_bold.ttf).
 */
public class MyAppTitleFontTextView extends AppCompatTextView {

    public MyAppTitleFontTextView(Context context) {
        super(context);
        init();
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAppTitleFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/openSans_bold.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
