package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.FontUtils;

/**
 * A heading text of the wallet screens, drawn in assets/fonts/openSans_bold.ttf.
 */
public class CustomFontsTextView extends AppCompatTextView {

    public CustomFontsTextView(Context context) {
        super(context);
        init();
    }

    public CustomFontsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFontsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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
