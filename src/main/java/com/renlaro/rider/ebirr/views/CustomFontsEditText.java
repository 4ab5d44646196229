package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ui.FontUtils;

/**
 * A form field of the wallet screens, drawn in assets/fonts/inter.ttf.
 */
public class CustomFontsEditText extends AppCompatEditText {

    public CustomFontsEditText(Context context) {
        super(context);
        init();
    }

    public CustomFontsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFontsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/inter.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
