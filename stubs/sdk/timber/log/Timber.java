// Stand-in for the unserved logging library Timber (timber.log.Timber), written from its callers in this
// project: the ebirr screens and the barcode scanner log with a format string and arguments, or a Throwable.
package timber.log;

import android.util.Log;

/** Static logging with printf-style messages; the tag is the name of the calling class. */
public final class Timber {
    private static final String DEFAULT_TAG = "Timber";

    private Timber() {
    }

    public static void d(String message, Object... args) {
        Log.d(tag(), format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(tag(), format(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(tag(), format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(tag(), format(message, args));
    }

    public static void e(Throwable t) {
        Log.e(tag(), String.valueOf(t), t);
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(tag(), format(message, args), t);
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static String tag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(Timber.class.getName())) {
                String simple = className.substring(className.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                return inner > 0 ? simple.substring(0, inner) : simple;
            }
        }
        return DEFAULT_TAG;
    }
}
