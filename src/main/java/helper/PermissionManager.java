package helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.renlaro.rider.mart.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Keeps the mart screen that is in front and the receiver that wants to know about the location
 * permission. When both are known, the receiver is told whether that screen's app holds the
 * location permission.
 */
public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private WeakReference<Activity> activity = new WeakReference<>(null);
    private BaseActivity.PermissionReceiver receiver;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** The screen in front; kept weakly, so a closed screen is not held. */
    public void register(Activity activity) {
        this.activity = new WeakReference<>(activity);
        notifyReceiver();
    }

    public void setPermissionReceiver(BaseActivity.PermissionReceiver receiver) {
        this.receiver = receiver;
        notifyReceiver();
    }

    private void notifyReceiver() {
        Activity current = activity.get();
        if (current != null && receiver != null) {
            receiver.onPermissionStateChanged(ContextCompat.checkSelfPermission(current,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
    }
}
