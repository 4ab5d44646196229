package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ui.FontUtils;

/**
 * A Button drawn in the app font (assets/fonts/Roboto_Bold.ttf).
 */
public class MyFontButton extends AppCompatButton {

    public MyFontButton(Context context) {
        super(context);
        init();
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/Roboto_Bold.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
