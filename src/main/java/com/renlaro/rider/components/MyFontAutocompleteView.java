/*
 * An autocomplete field that swaps its typeface for the regular app font after the superclass
 * constructor has applied the layout's attributes.
 */
package com.renlaro.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import ui.FontUtils;

/**
 * An AutoCompleteTextView drawn in the app font (assets/fonts/openSans_regular.ttf).
 */
public class MyFontAutocompleteView extends AppCompatAutoCompleteTextView {

    public MyFontAutocompleteView(Context context) {
        super(context);
        init();
    }

    public MyFontAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFontAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview skips the font lookup and shows the default typeface. Because
        // init runs after super, the style read below is already the one from the layout.
        if (!isInEditMode()) {
            // keeps a bold or italic style set in the layout
            setTypeface(FontUtils.getTypeface(getContext(), "fonts/openSans_regular.ttf"), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        }
    }
}
