/*
 * Draws one detected code over the camera preview. The tracker feeds it the detector's newest
 * Barcode through updateItem, and the overlay later calls draw, which frames the code's bounding
 * box and prints its display text under the frame. The barcode field is volatile because it is
 * written by the tracker and read while drawing; draw copies it once into a local, so a single
 * pass uses one code throughout.
 */
package com.renlaro.rider.ebirr.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;
import com.renlaro.rider.ebirr.barcode.ui.camera.GraphicOverlay;

/**
 * A found code on the preview: a frame around it and its text below.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint();
    private volatile Barcode barcode;

    BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);
        textPaint.setColor(Color.GREEN);
        textPaint.setTextSize(36.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /** Takes the code's newest position and content, and redraws. */
    void updateItem(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // One read of the volatile field, so a concurrent updateItem cannot swap the code halfway
        // through the drawing.
        Barcode current = barcode;
        if (current == null) {
            return;
        }
        RectF rect = new RectF(current.getBoundingBox());
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        // translateX mirrors x for the front camera, which swaps the sides. For example, with a
        // view 1000 wide and a scale of 1, frame left 100 and right 300 become 900 and 700; min
        // and max turn that into left 700 and right 900.
        rect.left = Math.min(left, right);
        rect.right = Math.max(left, right);
        rect.top = translateY(rect.top);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);
        // The baseline sits one text size below the box, so the text hangs just beneath the frame.
        canvas.drawText(current.displayValue != null ? current.displayValue : "", rect.left, rect.bottom + textPaint.getTextSize(), textPaint);
    }
}
