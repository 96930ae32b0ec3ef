/*
 * Carries a pager's current page through view state saving. writeToParcel writes the base state
 * and then appends the page index. CREATOR rebuilds an instance by reading the base state first
 * and then that same int, so both sides must keep this order.
 */
package com.bralavo.widget.dashboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Adds the pager's current page to the base view state; -1 means no page was stored.
 */
public class __Workspace_SavedState extends View.BaseSavedState {
    public int currentScreen = -1;
    public static final Creator<__Workspace_SavedState> CREATOR = new Creator<__Workspace_SavedState>() {

        @Override
        public __Workspace_SavedState createFromParcel(Parcel source) {
            return new __Workspace_SavedState(source);
        }

        @Override
        public __Workspace_SavedState[] newArray(int size) {
            return new __Workspace_SavedState[size];
        }
    };

    public __Workspace_SavedState(Parcelable superState) {
        super(superState);
    }

    private __Workspace_SavedState(Parcel source) {
        super(source);
        // Reads only after super(source) has consumed the base state; reading in any other order
        // would take the wrong int.
        currentScreen = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentScreen);
    }
}
