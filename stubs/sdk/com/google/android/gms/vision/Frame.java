// Stand-in for Play services vision (com.google.android.gms:play-services-vision is not served), written from its
// callers in this project: the ebirr barcode scanner (CaptureBarCodeActivity and its camera classes in
// com.renlaro.rider.ebirr.barcode) feeds camera frames to a barcode detector and tracks what it finds.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

/** One camera picture: its bytes (NV21), size, number, time and rotation. */
public class Frame {

    private ByteBuffer imageData;
    private int width;
    private int height;
    private int format;
    private int id;
    private long timestampMillis;
    private int rotation;

    private Frame() {
    }

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Metadata getMetadata() {
        return new Metadata();
    }

    /** What a frame is besides its pixels. */
    public class Metadata {
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFormat() {
            return format;
        }

        public int getId() {
            return id;
        }

        public long getTimestampMillis() {
            return timestampMillis;
        }

        public int getRotation() {
            return rotation;
        }
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            frame.format = format;
            return this;
        }

        public Builder setId(int id) {
            frame.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.rotation = rotation;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
