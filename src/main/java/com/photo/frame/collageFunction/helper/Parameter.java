/*
 * Holds two selected indexes, copies them between instances, and compares them to tell whether a
 * choice changed. It writes them to a Parcel as two ints, texture first and then overlay, and
 * CREATOR reads them back in the same order.
 */
package com.photo.frame.collageFunction.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The texture and overlay chosen in the effect panel. Index 0 means none.
 */
public class Parameter implements Parcelable {
    public int selectedTextureIndex;
    public int selectedOverlayIndex;

    public Parameter() {
    }

    public Parameter(Parameter src) {
        set(src);
    }

    public void set(Parameter src) {
        selectedTextureIndex = src.selectedTextureIndex;
        selectedOverlayIndex = src.selectedOverlayIndex;
    }

    public void reset() {
        selectedTextureIndex = 0;
        selectedOverlayIndex = 0;
    }

    public boolean isParameterReallyChanged(Parameter other) {
        // True when either index differs. For example, texture 2 with overlay 0, compared against
        // texture 2 with overlay 1, gives true.
        return selectedTextureIndex != other.selectedTextureIndex || selectedOverlayIndex != other.selectedOverlayIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedTextureIndex);
        dest.writeInt(selectedOverlayIndex);
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            Parameter p = new Parameter();
            // These reads must follow the write order in writeToParcel, or the two indexes swap.
            p.selectedTextureIndex = in.readInt();
            p.selectedOverlayIndex = in.readInt();
            return p;
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
