/*
 * getItemOffsets leaves a gap below each row but the last, and onDraw paints a rectangle into that
 * gap from the list's left padding to its right padding. Both take the same dividerHeight, so the
 * line fills the gap exactly.
 */
package util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;

/**
 * A thin line under every row of a list but the last.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position == state.getItemCount() - 1 ? 0 : dividerHeight(parent));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.common_divider));
        int height = dividerHeight(parent);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The last row was given no gap, so drawing here would paint over whatever lies below
            // it.
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private static int dividerHeight(RecyclerView parent) {
        // One pixel per density unit, rounded: density 2.75 gives 3 px, and a density of 0.4 would
        // round to 0, which max lifts to 1.
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }
}
