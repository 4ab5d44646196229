/*
 * Gives the multi-processor one tracker for each code the detector starts following. Each tracker
 * gets a fresh graphic on the shared overlay and the same listener, so several codes are drawn and
 * reported independently.
 */
package com.renlaro.rider.ebirr.barcode;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.renlaro.rider.ebirr.barcode.ui.camera.GraphicOverlay;

/**
 * Makes a tracker with its own graphic for every code the detector finds.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeTracker.BarcodeListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeTracker.BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // The new graphic is not on the overlay yet; the tracker adds it at its first onUpdate.
        return new BarcodeTracker(overlay, new BarcodeGraphic(overlay), listener);
    }
}
