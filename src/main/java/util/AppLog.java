package util;

import android.util.Log;

/** The app's log. */
public final class AppLog {

    private AppLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
