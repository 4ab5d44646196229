package com.renlaro.rider.components;

import android.content.Context;

import com.renlaro.rider.R;

import java.util.Arrays;
import java.util.List;

/**
 * The subjects a complaint can have (array complaint_titles); a tap hands the chosen one to the
 * screen.
 */
public abstract class ComplaintTitleDialog extends ListDialog {

    public ComplaintTitleDialog(Context context) {
        super(context, context.getString(R.string.common_choose_complaint));
        final List<String> titles = Arrays.asList(context.getResources().getStringArray(R.array.complaint_titles));
        setItems(titles, position -> onTitleSelected(titles.get(position)));
    }

    public abstract void onTitleSelected(String title);
}
