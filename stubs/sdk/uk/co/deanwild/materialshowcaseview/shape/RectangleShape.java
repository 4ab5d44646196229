// Stand-in for the unserved library uk.co.deanwild.materialshowcaseview (MaterialShowcaseView), written from its
// callers in this project: ProfileActivity shows a two-step tutorial over its points and referral views.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** A rectangle the size of the target plus a padding. */
public class RectangleShape implements Shape {

    private final int padding;
    private int width;
    private int height;

    public RectangleShape(int padding) {
        this.padding = padding;
    }

    @Override
    public void updateTarget(Rect targetBounds) {
        width = targetBounds.width() + 2 * padding;
        height = targetBounds.height() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y) {
        canvas.drawRect(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f, paint);
    }
}
