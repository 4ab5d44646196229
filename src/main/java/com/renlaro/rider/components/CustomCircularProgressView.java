/*
 * Draws a spinning busy arc. init sets up a round-capped stroke paint; attaching to a window
 * starts a looping one-second animator that moves startAngle from 0 to 360 and redraws on each
 * frame; detaching cancels that animator; onDraw draws a 270-degree arc from startAngle inside the
 * padded bounds.
 */
package com.renlaro.rider.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.renlaro.rider.R;

/**
 * A round "busy" indicator: an arc that turns while the view is shown.
 */
public class CustomCircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public CustomCircularProgressView(Context context) {
        super(context);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Converts 4dp to pixels, so a density of 2 gives an 8px stroke.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.common_progress));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh animator is built on each attach, since detaching cancels and drops the previous
        // one.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Cancelling stops further update callbacks, so the detached view is no longer
            // invalidated every frame.
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so insetting by half its width keeps the arc inside
        // the view; an 8px stroke gives a 4px inset.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The 90-degree gap in the 270-degree sweep turns with startAngle and makes the rotation
        // visible; useCenter false draws only the arc, with no wedge to the centre.
        canvas.drawArc(bounds, startAngle, 270f, false, paint);
    }
}
