package util;

import android.util.Log;

/** The app's log. */
public final class AppLog {

    private AppLog() {
    }

    /** Writes a message under the tag. */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Writes a caught exception or error under the tag, with its stack trace. */
    public static void handleException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
