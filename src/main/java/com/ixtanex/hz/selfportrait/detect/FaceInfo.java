/*
 * Holds one detected face as a Parcelable so it can be passed between Android components: the face
 * rectangle, eye and mouth rectangles, two optional int attribute arrays, a validity flag and
 * landmark points. The Parcel constructor reads fields in the order writeToParcel writes them, and
 * CREATOR is what the platform calls to rebuild an instance from a parcel.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceInfo implements Parcelable {
    public Rect faceRect = new Rect();

    public Rect leftEyeRect = new Rect();
    public Rect rightEyeRect = new Rect();
    public Rect mouthRect = new Rect();

    public int[] attributes = null;
    public int[] extraAttributes = null;

    public boolean valid = false;
    /**
     * Starts with 128 slots that are all null. After unparcelling, the array has whatever length
     * was written.
     */
    public Point[] landmarkPoints = new Point[128];

    public FaceInfo() {
    }


    protected FaceInfo(Parcel in) {
        faceRect = in.readParcelable(Rect.class.getClassLoader());
        leftEyeRect = in.readParcelable(Rect.class.getClassLoader());
        rightEyeRect = in.readParcelable(Rect.class.getClassLoader());
        mouthRect = in.readParcelable(Rect.class.getClassLoader());
        attributes = in.createIntArray();
        extraAttributes = in.createIntArray();
        // The flag travels as one byte: 1 for true, 0 for false.
        valid = in.readByte() != 0;
        landmarkPoints = in.createTypedArray(Point.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. The constructor reads back in exactly this order,
        // so a field added or moved here must be changed the same way there.
        dest.writeParcelable(faceRect, flags);
        dest.writeParcelable(leftEyeRect, flags);
        dest.writeParcelable(rightEyeRect, flags);
        dest.writeParcelable(mouthRect, flags);
        dest.writeIntArray(attributes);
        dest.writeIntArray(extraAttributes);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeTypedArray(landmarkPoints, flags);
    }


    public static final Parcelable.Creator<FaceInfo> CREATOR = new Parcelable.Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
