// Stand-in for the unserved library uk.co.deanwild.materialshowcaseview (MaterialShowcaseView), written from its
// callers in this project: ProfileActivity shows a two-step tutorial over its points and referral views.
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The hole cut into the mask around the target view. */
public interface Shape {

    /** The target's bounds on screen, before the shape is drawn. */
    void updateTarget(Rect targetBounds);

    /** Draws the shape centred on (x, y) with the paint that clears the mask. */
    void draw(Canvas canvas, Paint paint, int x, int y);
}
