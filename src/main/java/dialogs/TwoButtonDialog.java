package dialogs;

import android.content.Context;

import com.renlaro.rider.components.FormDialog;
import com.renlaro.rider.components.MyFontButton;

/**
 * A title, a message and two buttons given by place: the first text goes on the left button,
 * the second on the right one; a button whose text is empty is hidden.
 */
public abstract class TwoButtonDialog extends FormDialog {

    public final MyFontButton rightButton;

    public TwoButtonDialog(Context context, String title, String message, String leftText, String rightText) {
        super(context);
        // the frame's negative button sits on the left, its positive one on the right
        rightButton = positiveButton;
        showText(titleView, title);
        showText(messageView, message);
        showText(negativeButton, leftText);
        showText(rightButton, rightText);
        negativeButton.setOnClickListener(v -> onClickLeftButton());
        rightButton.setOnClickListener(v -> onClickRightButton());
        setCancelable(false);
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton();
}
