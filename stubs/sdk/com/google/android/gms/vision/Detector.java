// Stand-in for Play services vision (com.google.android.gms:play-services-vision is not served), written from its
// callers in this project: the ebirr barcode scanner (CaptureBarCodeActivity and its camera classes in
// com.renlaro.rider.ebirr.barcode) feeds camera frames to a barcode detector and tracks what it finds.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Finds items in frames and hands each frame's findings to its processor.
 */
public abstract class Detector<T> {

    /** Receives what the detector found in each frame. */
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    /** The items found in one frame, by id. */
    public static class Detections<T> {
        private final SparseArray<T> items;
        private final boolean operational;

        public Detections(SparseArray<T> items, boolean operational) {
            this.items = items;
            this.operational = operational;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }

        public boolean detectorIsOperational() {
            return operational;
        }
    }

    private final Object processorLock = new Object();
    private Processor<T> processor;

    /** The items in the frame, keyed by an id that stays the same for the same item. */
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        synchronized (processorLock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }

    /** Detects in the frame and passes the findings to the processor. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        synchronized (processorLock) {
            if (processor != null) {
                processor.receiveDetections(new Detections<>(items, isOperational()));
            }
        }
    }

    public void release() {
        synchronized (processorLock) {
            if (processor != null) {
                processor.release();
                processor = null;
            }
        }
    }
}
