package com.renlaro.rider.ebirr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import ui.FontUtils;

/**
 * An input field of the wallet screens, drawn in assets/fonts/openSans_regular.ttf.
 */
public class EditTextCustomFonts extends AppCompatEditText {

    public EditTextCustomFonts(Context context) {
        super(context);
        init();
    }

    public EditTextCustomFonts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCustomFonts(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/openSans_regular.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
