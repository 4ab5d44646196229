// Stand-in for the unserved library uk.co.deanwild.materialshowcaseview (MaterialShowcaseView), written from its
// callers in this project: ProfileActivity shows a two-step tutorial over its points and referral views.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;
import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * A dark mask over the whole screen with a hole around the target view, a title, a text and a
 * dismiss button. It is added on top of the activity's window and removed when dismissed.
 */
public class MaterialShowcaseView extends FrameLayout {

    private static final int DEFAULT_MASK_COLOUR = 0xDD000000;

    private View target;
    private Shape shape;
    private int maskColour = DEFAULT_MASK_COLOUR;
    private long delay = -1;
    private boolean dismissOnTouch;
    private final TextView titleView;
    private final TextView contentView;
    private final Button dismissButton;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetBounds = new Rect();
    private final int[] location = new int[2];
    private Runnable onDismissed;
    private Bitmap maskBitmap;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setTextColor(Color.WHITE);
        dismissButton = new Button(context);
        dismissButton.setOnClickListener(v -> dismiss());
        texts.addView(titleView);
        texts.addView(contentView);
        texts.addView(dismissButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                dismiss();
            }
        });
    }

    long getDelay() {
        return delay;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setOnDismissed(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    /** Puts the view over the activity after its delay; shown runs once it is on screen. */
    void show(Activity activity, Runnable shown) {
        // The view appears with no fade-in here, unlike the library, which animates it in.
        activity.getWindow().getDecorView().postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            shown.run();
        }, Math.max(0, delay));
    }

    /**
     * This stub removes the view at once, while the library fades it out before removing it.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (onDismissed != null) {
            Runnable run = onDismissed;
            onDismissed = null;
            run.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas mask = new Canvas(maskBitmap);
        mask.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mask.drawColor(maskColour);
        if (target != null && shape != null) {
            target.getLocationInWindow(location);
            targetBounds.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            shape.updateTarget(targetBounds);
            shape.draw(mask, clearPaint, targetBounds.centerX(), targetBounds.centerY());
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /** Builds one showcase item. */
    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissButton.setText(text);
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            view.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        /** The colour of the mask around the hole; a little of the screen shows through it. */
        public Builder setMaskColour(int colour) {
            // The alpha of the given colour is dropped and the default mask's alpha is put in its
            // place, so 0x80FF0000 becomes 0xDDFF0000 in this stub; the library keeps the colour
            // exactly as given, alpha included.
            view.maskColour = (colour & 0x00FFFFFF) | (DEFAULT_MASK_COLOUR & 0xFF000000);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.contentView.setTextColor(colour);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder withRectangleShape() {
            view.shape = new RectangleShape(Math.round(8 * view.getResources().getDisplayMetrics().density));
            return this;
        }

        public Builder setShape(Shape shape) {
            view.shape = shape;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            // With no shape set, this stub cuts a rectangular hole, while the library's default
            // shape is a circle.
            if (view.shape == null) {
                withRectangleShape();
            }
            return view;
        }
    }
}
