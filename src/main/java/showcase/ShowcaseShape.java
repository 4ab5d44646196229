/*
 * Draws the tutorial highlight as a rounded rectangle centred on the given point, sized from the
 * last target bounds passed to updateTarget.
 */
package showcase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * The tutorial's highlight: a rectangle with rounded corners a little larger than the target.
 */
public class ShowcaseShape implements Shape {

    private static final float PADDING = 16f;
    private static final float CORNER = 24f;

    private final RectF rect = new RectF();
    private float width;
    private float height;

    @Override
    public void updateTarget(Rect targetBounds) {
        // Padding goes on both sides, so a 100 by 40 target gives a 132 by 72 shape; before the
        // first update, both sizes are 0.
        width = targetBounds.width() + 2 * PADDING;
        height = targetBounds.height() + 2 * PADDING;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y) {
        // The rectangle is centred on (x, y) and reused on each draw instead of allocating a new
        // one.
        rect.set(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
        canvas.drawRoundRect(rect, CORNER, CORNER, paint);
    }
}
