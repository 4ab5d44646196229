/*
 * Draws and spins a prize wheel. setData copies the options and builds a parallel list of
 * drawables, one per option, taken from the option's resource id and replaced by its picture when
 * Glide delivers it. onDraw reads both lists and the shared rotation angle. spinToIndex animates
 * that angle through whole turns plus the rest that brings the chosen slice under the fixed top
 * pointer, blocks new spins with the spinning flag, and calls the listener at the end.
 * onTouchEvent turns a long enough vertical swipe into a spin to a random index.
 */
package com.renlaro.rider.spinningwheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.LotteryOption;

/**
 * A prize wheel: one slice per option, in the option's colour, showing its text, icon or picture,
 * with a picture in the middle and a pointer at the top. spinToIndex turns it the set number of
 * rounds and stops with that slice under the pointer, then tells the listener. While touch is
 * enabled, a swipe spins it to a random slice.
 */
public class LuckyWheelView extends View {

    /** Told which slice the wheel stopped on. */
    public interface OnLuckyRoundItemSelectedListener {
        void onRoundSelected(int index);
    }

    /**
     * Time per full turn, so the default 5 rounds last 1.5 seconds.
     */
    private static final long MILLIS_PER_ROUND = 300;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path pointer = new Path();
    private final Random random = new Random();

    private List<LotteryOption> options = new ArrayList<>();
    /**
     * Same length and order as options; an entry is null when the option has neither an icon
     * resource nor a loaded picture yet.
     */
    private final List<Drawable> icons = new ArrayList<>();
    private Drawable centerImage;
    private int rounds = 5;
    private boolean touchEnabled = true;
    /**
     * Wheel rotation in degrees. It only grows across spins and is reduced modulo 360 where a
     * position is needed.
     */
    private float angle;
    private boolean spinning;
    private float downY;
    private OnLuckyRoundItemSelectedListener listener;

    public LuckyWheelView(Context context) {
        super(context);
        init();
    }

    public LuckyWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels turned into real pixels, so the labels follow the user's font size
        // setting.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        pointerPaint.setColor(Color.DKGRAY);
    }

    public void setData(List<LotteryOption> data) {
        // Each call makes a new list, and loadPicture compares by identity against it to spot
        // stale downloads.
        options = data != null ? new ArrayList<>(data) : new ArrayList<>();
        icons.clear();
        for (int i = 0; i < options.size(); i++) {
            LotteryOption option = options.get(i);
            // An id of 0 or less means no icon, which leaves a null entry so onDraw falls back to
            // the option's text.
            icons.add(option.iconResId > 0 ? ContextCompat.getDrawable(getContext(), option.iconResId) : null);
            if (!TextUtils.isEmpty(option.imageUrl)) {
                loadPicture(i, option.imageUrl);
            }
        }
        invalidate();
    }

    private void loadPicture(final int index, String url) {
        final List<LotteryOption> requested = options;
        Glide.with(getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A picture that arrives after setData has swapped the list is dropped, so it can
                // never land on a slice of newer data.
                if (requested == options && index < icons.size()) {
                    icons.set(index, new BitmapDrawable(getResources(), resource));
                    invalidate();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** How many full turns a spin makes before it stops. */
    public void setRound(int rounds) {
        this.rounds = rounds;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setLuckyWheelCenterImage(Drawable drawable) {
        this.centerImage = drawable;
        invalidate();
    }

    public void setLuckyRoundItemSelectedListener(OnLuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Spins the wheel so that it stops with the slice at index under the pointer. */
    public void spinToIndex(final int index) {
        if (spinning || options.isEmpty()) {
            return;
        }
        // Example with 4 options: sweep 90, and index 1 needs angle ≡ 270, since 270 + 1 * 90 is a
        // whole turn. Both values are reduced to [0, 360) even when the raw angle is negative.
        float sweep = 360f / options.size();
        float current = ((angle % 360) + 360) % 360;
        float wanted = ((360 - index * sweep) % 360 + 360) % 360;
        float turn = wanted - current;
        // Keeps the extra turn in [0, 360), so the wheel only ever spins forward.
        if (turn < 0) {
            turn += 360;
        }
        float start = angle;
        // With angle 0 and 5 rounds this gives 1800 + 270 = 2070, and 2070 + 90 = 2160 is six
        // whole turns, so slice 1 ends centred on top.
        float end = angle + rounds * 360f + turn;
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // At least one round's time, so 0 or fewer rounds still get a short animation.
        animator.setDuration(Math.max(1, rounds) * MILLIS_PER_ROUND);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so the listener can start the next spin at
                // once.
                spinning = false;
                if (listener != null) {
                    listener.onRoundSelected(index);
                }
            }
        });
        // Set before start so any call made during the animation is ignored by the guard at the
        // top.
        spinning = true;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, spinning or empty, touches go to the default View handling.
        if (!touchEnabled || spinning || options.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down event is what makes the matching up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a vertical drag longer than an eighth of the view height spins; a tap does
                // nothing. nextInt picks from 0 to size - 1.
                if (Math.abs(event.getY() - downY) > getHeight() / 8f) {
                    spinToIndex(random.nextInt(options.size()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is half of the smaller padded side, while the centre is the middle of the whole
        // view.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Nothing is drawn before layout gives the view a size, or when padding takes up all the
        // space.
        if (radius <= 0) {
            return;
        }
        int count = options.size();
        if (count > 0) {
            bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float sweep = 360f / count;
            for (int i = 0; i < count; i++) {
                LotteryOption option = options.get(i);
                // slice i is centred on the top when angle + i * sweep is a whole turn
                float middle = angle + i * sweep - 90;
                // A colour of 0 counts as unset, so slices alternate light grey and white.
                slicePaint.setColor(option.backgroundColor != 0 ? option.backgroundColor : (i % 2 == 0 ? Color.LTGRAY : Color.WHITE));
                canvas.drawArc(bounds, middle - sweep / 2, sweep, true, slicePaint);
                double rad = Math.toRadians(middle);
                // Icon or text sits at 65% of the radius along the slice's middle line.
                float ix = cx + (float) (Math.cos(rad) * radius * 0.65);
                float iy = cy + (float) (Math.sin(rad) * radius * 0.65);
                // A drawable wins over the text, so an option with both shows only the drawable.
                Drawable icon = icons.get(i);
                if (icon != null) {
                    int half = (int) (radius / 6);
                    icon.setBounds((int) ix - half, (int) iy - half, (int) ix + half, (int) iy + half);
                    icon.draw(canvas);
                } else if (!TextUtils.isEmpty(option.text)) {
                    // ascent is negative, so this shift moves the baseline down until the text is
                    // vertically centred on iy.
                    canvas.drawText(option.text, ix, iy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                }
            }
        }
        if (centerImage != null) {
            // The centre picture is a square half the radius wide.
            int half = (int) (radius / 4);
            centerImage.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            centerImage.draw(canvas);
        }
        // The pointer is drawn last, so it lies over slices and centre picture. Its base sits a
        // little above the rim and its tip points a radius/8 into the wheel.
        float size = radius / 8;
        float top = cy - radius;
        pointer.reset();
        pointer.moveTo(cx - size / 2, top - size / 4);
        pointer.lineTo(cx + size / 2, top - size / 4);
        pointer.lineTo(cx, top + size);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
