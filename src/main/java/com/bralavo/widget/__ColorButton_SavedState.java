/*
 * Parcels a button's tint colours along with its parent view state; writeToParcel writes the
 * parent's state and then tintColors, and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.bralavo.widget;

import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The saved state of ColorButton and ColorImageButton: the parent's state and the tint colors.
 */
class __ColorButton_SavedState extends View.BaseSavedState {

	ColorStateList tintColors;

	__ColorButton_SavedState(Parcelable superState) {
		super(superState);
	}

	private __ColorButton_SavedState(Parcel in) {
		super(in);
		// Read with ColorStateList's class loader; a null tint written by writeParcelable comes
		// back as null.
		tintColors = in.readParcelable(ColorStateList.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(tintColors, flags);
	}

	public static final Parcelable.Creator<__ColorButton_SavedState> CREATOR =
		new Parcelable.Creator<__ColorButton_SavedState>() {
			public __ColorButton_SavedState createFromParcel(Parcel in) {
				return new __ColorButton_SavedState(in);
			}

			public __ColorButton_SavedState[] newArray(int size) {
				return new __ColorButton_SavedState[size];
			}
		};
}
