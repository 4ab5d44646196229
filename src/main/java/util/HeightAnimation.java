/*
 * Sets the view's layout height on every animation frame, moving it in a straight line from the
 * start height to the target.
 */
package util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height from one value to another.
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int targetHeight;
    private final int startHeight;

    public HeightAnimation(View view, int targetHeight, int startHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 100 and target 300, the frame at 0.25 gives 100 + 200 × 0.25 = 150; the cast
        // drops any fraction, and requestLayout makes the new height take effect.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
