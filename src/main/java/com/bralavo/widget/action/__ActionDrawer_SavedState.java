/*
 * Parcels whether the drawer was open along with the parent view state; writeToParcel and the
 * private Parcel constructor keep the same order, parent state first and then the flag.
 */
package com.bralavo.widget.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of an action drawer: the parent's state and whether the drawer was open.
 */
public class __ActionDrawer_SavedState extends View.BaseSavedState {

	public boolean drawerVisible;

	public __ActionDrawer_SavedState(Parcelable superState) {
		super(superState);
	}

	private __ActionDrawer_SavedState(Parcel in) {
		super(in);
		// The flag travels as an int, 1 for open and 0 for closed; any non-zero value reads back
		// as open.
		drawerVisible = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(drawerVisible ? 1 : 0);
	}

	public static final Parcelable.Creator<__ActionDrawer_SavedState> CREATOR =
		new Parcelable.Creator<__ActionDrawer_SavedState>() {
			public __ActionDrawer_SavedState createFromParcel(Parcel in) {
				return new __ActionDrawer_SavedState(in);
			}

			public __ActionDrawer_SavedState[] newArray(int size) {
				return new __ActionDrawer_SavedState[size];
			}
		};
}
