package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ui.FontUtils;

/**
 * A button of the wallet screens, drawn in assets/fonts/Roboto_Bold.ttf.
 */
public class ButtonCustomFonts extends AppCompatButton {

    public ButtonCustomFonts(Context context) {
        super(context);
        init();
    }

    public ButtonCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonCustomFonts(Context context, AttributeSet attrs, int defStyleAttr) {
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
