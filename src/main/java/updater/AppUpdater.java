/*
 * Compares the installed version code with the latest one and, only when it is lower and the
 * screen is still open, shows a dialog. The positive button opens the store page for the given
 * package. The negative button closes the dialog, and for a forced update it also finishes the
 * activity.
 */
package updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renlaro.rider.R;

/**
 * Offers the store page when the installed version is older than the latest one. A forced update
 * closes the screen when the offer is refused.
 */
public final class AppUpdater {

    private AppUpdater() {
    }

    /**
     * packageName is the app opened in the store, not necessarily the one whose installed version
     * is read; cancelable decides whether the dialog can be dismissed without a button.
     */
    public static void showUpdate(final Activity activity, final String packageName, int latestVersionCode, final boolean forceUpdate, boolean cancelable) {
        long installed;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            installed = info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, no dialog is shown.
            return;
        }
        // An equal or newer install shows nothing; for example, installed 41 against latest 42
        // shows the dialog.
        if (installed >= latestVersionCode || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.text_update_available)
                .setMessage(R.string.text_update_message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Tries the store app's market link first.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            // Falls back to the store's web page when no app handles the market
                            // link.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(forceUpdate ? R.string.text_close : R.string.text_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the negative button finishes the activity; dismissing the dialog by
                        // cancelling it does not.
                        if (forceUpdate) {
                            activity.finish();
                        }
                    }
                });
        builder.show();
    }
}
