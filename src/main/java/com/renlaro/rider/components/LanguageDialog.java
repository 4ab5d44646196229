package com.renlaro.rider.components;

import android.content.Context;
import android.content.res.TypedArray;

import com.renlaro.rider.R;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * The app's languages as a list (arrays language_name and language_code, the "_feres" pair in
 * the alternate brand); a tap hands the chosen name and code to the screen.
 */
public abstract class LanguageDialog extends ListDialog {

    public LanguageDialog(Context context) {
        super(context, context.getString(R.string.common_choose_language));
        boolean alternate = AppUtils.isAlternateBrand();
        TypedArray codes = context.getResources().obtainTypedArray(alternate ? R.array.language_code_feres : R.array.language_code);
        TypedArray names = context.getResources().obtainTypedArray(alternate ? R.array.language_name_feres : R.array.language_name);
        final List<String> codeList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) {
            codeList.add(codes.getString(i));
            nameList.add(names.getString(i));
        }
        codes.recycle();
        names.recycle();
        setItems(nameList, position -> onLanguageSelected(nameList.get(position), codeList.get(position)));
    }

    public abstract void onLanguageSelected(String languageName, String languageCode);
}
