package util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets up a form screen: the keyboard stays hidden until the user taps a field, and the screen
 * shrinks to make room for it instead of being covered.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
