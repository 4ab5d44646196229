// Stand-in for Play services vision (com.google.android.gms:play-services-vision is not served), written from its
// callers in this project: the ebirr barcode scanner (CaptureBarCodeActivity and its camera classes in
// com.renlaro.rider.ebirr.barcode) feeds camera frames to a barcode detector and tracks what it finds.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

/**
 * Reads the barcodes and QR codes in a frame with ZXing (the frame's first width x height bytes
 * are its brightness, as in NV21); a frame where none is found is read again as a pure barcode.
 * A code keeps the same id while its content stays the same.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private static final Map<DecodeHintType, Object> PURE_BARCODE =
            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector() {
    }

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        if (buffer == null || width <= 0 || height <= 0) {
            return found;
        }
        byte[] data;
        if (buffer.hasArray()) {
            data = buffer.array();
        } else {
            data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result;
            try {
                result = reader.decode(bitmap);
            } catch (ReaderException e) {
                result = reader.decode(bitmap, PURE_BARCODE);
            }
            String text = result.getText();
            found.put(text.hashCode(), new Barcode(text, text, bounds(result.getResultPoints())));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return found;
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect rect = new Rect();
        if (points == null || points.length == 0) {
            return rect;
        }
        rect.set((int) points[0].getX(), (int) points[0].getY(), (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint point : points) {
            if (point != null) {
                rect.union((int) point.getX(), (int) point.getY());
            }
        }
        return rect;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
