// Stand-in for Play services vision (com.google.android.gms:play-services-vision is not served), written from its
// callers in this project: the ebirr barcode scanner (CaptureBarCodeActivity and its camera classes in
// com.renlaro.rider.ebirr.barcode) feeds camera frames to a barcode detector and tracks what it finds.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives every item a tracker of its own, made by the factory when the item first appears. An
 * item missing from a few frames in a row is done.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {

    /** Makes the tracker for a new item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private static final int MAX_GAP_FRAMES = 3;

    private final Factory<T> factory;
    private final Map<Integer, Tracker<T>> trackers = new HashMap<>();
    private final Map<Integer, Integer> missing = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public synchronized void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            }
            missing.remove(id);
            tracker.onUpdate(detections, item);
        }
        List<Integer> gone = new ArrayList<>();
        for (Map.Entry<Integer, Tracker<T>> entry : trackers.entrySet()) {
            int id = entry.getKey();
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            int gap = missing.containsKey(id) ? missing.get(id) + 1 : 1;
            if (gap > MAX_GAP_FRAMES) {
                entry.getValue().onDone();
                gone.add(id);
            } else {
                missing.put(id, gap);
                entry.getValue().onMissing(detections);
            }
        }
        for (Integer id : gone) {
            trackers.remove(id);
            missing.remove(id);
        }
    }

    @Override
    public synchronized void release() {
        for (Tracker<T> tracker : trackers.values()) {
            tracker.onDone();
        }
        trackers.clear();
        missing.clear();
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
