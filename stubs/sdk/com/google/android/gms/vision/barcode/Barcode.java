// Stand-in for Play services vision's Barcode (com.google.android.gms:play-services-vision is not served),
// written from its callers in this project: the ebirr scanner (CaptureBarCodeActivity) puts one in its
// result and the send-money, cash-out and merchant-payment screens read its content.
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/** One code read from a camera frame: its raw content, the content as shown, and where it was in the frame. */
public class Barcode implements Parcelable {
    public String rawValue;
    public String displayValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, String displayValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.boundingBox = boundingBox != null ? boundingBox : new Rect();
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        displayValue = in.readString();
        boundingBox = in.readParcelable(Rect.class.getClassLoader());
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        dest.writeParcelable(boundingBox, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
