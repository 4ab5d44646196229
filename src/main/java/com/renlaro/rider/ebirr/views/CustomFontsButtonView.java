package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ui.FontUtils;

/**
 * An action button of the wallet screens, drawn in assets/fonts/sf-ui-display-semibold.otf.
 */
public class CustomFontsButtonView extends AppCompatButton {

    public CustomFontsButtonView(Context context) {
        super(context);
        init();
    }

    public CustomFontsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFontsButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/sf-ui-display-semibold.otf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
