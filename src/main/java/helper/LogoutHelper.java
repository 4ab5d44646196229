package helper;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.credentials.Credentials;

/**
 * The device side of signing out: Google's saved-credential sign-in is told not to sign the
 * user in again on its own. The callback learns whether that worked.
 */
public final class LogoutHelper {

    private static final String TAG = "LogoutHelper";

    /** Told when the sign-out on the device is done. */
    public interface LogoutCallback {
        void onLogoutFinished(boolean success);
    }

    private LogoutHelper() {
    }

    public static void logout(Activity activity, LogoutCallback callback) {
        try {
            Credentials.getClient(activity).disableAutoSignIn()
                    .addOnCompleteListener(activity, task -> callback.onLogoutFinished(task.isSuccessful()));
        } catch (RuntimeException e) {
            // no Play services on this device
            Log.w(TAG, e);
            callback.onLogoutFinished(false);
        }
    }
}
