// Stand-in for Play services vision (com.google.android.gms:play-services-vision is not served), written from its
// callers in this project: the ebirr barcode scanner (CaptureBarCodeActivity and its camera classes in
// com.renlaro.rider.ebirr.barcode) feeds camera frames to a barcode detector and tracks what it finds.
package com.google.android.gms.vision;

/** Follows one item from frame to frame: new, updated, missing for a while, gone. */
public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
