/*
 * Parcelable view state for a segmented button: one checked flag stored after the superclass
 * state. CREATOR rebuilds it from a Parcel when the view hierarchy is restored.
 */
package com.bralavo.widget.tabs;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class __SegmentedButton_SavedState extends View.BaseSavedState {
    boolean checked;
    public static final Creator<__SegmentedButton_SavedState> CREATOR = new Creator<__SegmentedButton_SavedState>() {

        @Override
        public __SegmentedButton_SavedState createFromParcel(Parcel source) {
            return new __SegmentedButton_SavedState(source);
        }

        @Override
        public __SegmentedButton_SavedState[] newArray(int size) {
            return new __SegmentedButton_SavedState[size];
        }
    };

    __SegmentedButton_SavedState(Parcelable superState) {
        super(superState);
    }

    private __SegmentedButton_SavedState(Parcel source) {
        super(source);
        // Must read in the same order writeToParcel writes: superclass state first, then the boxed
        // flag; a null value here fails when it is unboxed.
        checked = (Boolean) source.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(checked);
    }

    @Override
    public String toString() {
        // Shows the identity hash in hex, so separate instances can be told apart in logs.
        return "SegmentedButton.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " checked=" + checked + "}";
    }
}
