package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;

import com.renlaro.rider.R;

/**
 * "Loading…" with a turning circle, shown while a request runs; back does not close it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        FormDialog.setUp(this, R.layout.common_dialog_loading, false);
        setCancelable(false);
    }
}
