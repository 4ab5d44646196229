package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.renlaro.rider.R;
import com.renlaro.rider.components.FormDialog;
import com.renlaro.rider.components.LoadingDialog;

/**
 * The wallet screens' dialogs: one progress dialog while a request runs, and one message at a
 * time (success, warning or error) that the user closes with OK.
 */
public final class DialogHelper {

    private static Dialog progressDialog;
    private static Dialog messageDialog;

    private DialogHelper() {
    }

    public static void showProgress(Activity activity) {
        if (activity.isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
            return;
        }
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** Closes the message on screen, if any. */
    public static void dismissDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = null;
    }

    public static void showSuccess(Activity activity, String message) {
        showMessage(activity, R.string.common_success, R.color.common_success, message);
    }

    public static void showWarning(Activity activity, String message) {
        showMessage(activity, R.string.common_warning, R.color.common_warning, message);
    }

    public static void showError(Activity activity, String message) {
        showMessage(activity, R.string.common_error, R.color.common_error, message);
    }

    private static void showMessage(Activity activity, int titleRes, int colorRes, String message) {
        dismissDialog();
        if (activity.isFinishing()) {
            return;
        }
        messageDialog = new MessageBox(activity, activity.getString(titleRes), ContextCompat.getColor(activity, colorRes), message);
        messageDialog.show();
    }

    private static class MessageBox extends FormDialog {

        MessageBox(Context context, String title, int titleColor, String message) {
            super(context);
            showText(titleView, title);
            titleView.setTextColor(titleColor);
            showText(messageView, message);
            setButtons(context.getString(R.string.common_ok), null);
            positiveButton.setOnClickListener(v -> dismiss());
        }
    }
}
