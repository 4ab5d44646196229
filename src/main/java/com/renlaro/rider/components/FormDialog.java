package com.renlaro.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renlaro.rider.R;

/**
 * The frame the app's dialogs share (layout common_dialog_form): a title with an optional close
 * mark, a picture, a large value, a message, up to three input fields, a check box and two
 * buttons, the positive one on the right. Each dialog shows the parts it needs.
 */
public abstract class FormDialog extends Dialog {

    protected final TextView titleView;
    protected final TextView closeView;
    protected final ImageView pictureView;
    protected final TextView valueView;
    protected final TextView messageView;
    protected final MyFontEdittextView input1;
    protected final MyFontEdittextView input2;
    protected final MyFontEdittextView input3;
    protected final CheckBox optionCheckBox;
    protected final MyFontButton negativeButton;
    protected final MyFontButton positiveButton;

    protected FormDialog(Context context) {
        super(context);
        setUp(this, R.layout.common_dialog_form, true);
        titleView = findViewById(R.id.tvDialogTitle);
        closeView = findViewById(R.id.tvDialogClose);
        pictureView = findViewById(R.id.ivDialogPicture);
        valueView = findViewById(R.id.tvDialogValue);
        messageView = findViewById(R.id.tvDialogMessage);
        input1 = findViewById(R.id.etDialogInput1);
        input2 = findViewById(R.id.etDialogInput2);
        input3 = findViewById(R.id.etDialogInput3);
        optionCheckBox = findViewById(R.id.cbDialogOption);
        negativeButton = findViewById(R.id.btnNo);
        positiveButton = findViewById(R.id.btnYes);
    }

    /**
     * A dialog without the system title, showing the layout on the app's dialog background;
     * fullWidth makes it as wide as the screen.
     */
    static void setUp(Dialog dialog, int layout, boolean fullWidth) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(dialog.getContext(), R.color.common_dialog_bg)));
            if (fullWidth) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /** Shows the text in the view, or hides the view when the text is empty. */
    protected static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows an input field with its hint and input type. */
    protected static MyFontEdittextView showInput(MyFontEdittextView input, CharSequence hint, int inputType) {
        input.setVisibility(View.VISIBLE);
        input.setHint(hint);
        input.setInputType(inputType);
        return input;
    }

    /** Button texts; a button whose text is empty is hidden. */
    protected void setButtons(CharSequence positiveText, CharSequence negativeText) {
        showText(positiveButton, positiveText);
        showText(negativeButton, negativeText);
        // a single button takes the whole row
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) positiveButton.getLayoutParams();
        params.setMarginStart(negativeButton.getVisibility() == View.VISIBLE ? negativeButton.getResources().getDimensionPixelSize(R.dimen.common_button_gap) : 0);
        positiveButton.setLayoutParams(params);
    }

    /** Shows the close mark, which runs the given action. */
    protected void showClose(View.OnClickListener listener) {
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(listener);
    }
}
