/*
 * Carries a wheel spinner's position and its frame and face colors through a view state save and
 * restore, written after the superclass state. writeToParcel and the private parcel constructor
 * must keep the same field order: position, frame color, face color.
 */
package com.bralavo.widget.wheel;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class __WheelSpinner_SavedState extends View.BaseSavedState {
	/**
	 * Save position
	 */
	public int position = -1;
	
	/**
	 * Save frame color
	 */
	public int frameColor = Color.TRANSPARENT;
	
	/**
	 * Save face color
	 */
	public int faceColor = Color.TRANSPARENT;
	
	/**
	 * @param parcelable the superclass state
	 */
	public __WheelSpinner_SavedState(Parcelable parcelable) {
		super(parcelable);
	}

	/**
	 * @param parcel the parcel to read the state from
	 */
	private __WheelSpinner_SavedState(Parcel parcel) {
		super(parcel);
		
		position = parcel.readInt();
		frameColor = parcel.readInt();
		faceColor = parcel.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		
		out.writeInt(position);
		out.writeInt(frameColor);
		out.writeInt(faceColor);
	}
	
	public static final Creator<__WheelSpinner_SavedState> CREATOR = 
		new Creator<__WheelSpinner_SavedState>() {
			// The framework calls this on restore, which reaches the private parcel constructor.
			public __WheelSpinner_SavedState createFromParcel(Parcel in) {
				return new __WheelSpinner_SavedState(in);
			}

			public __WheelSpinner_SavedState[] newArray(int size) {
				return new __WheelSpinner_SavedState[size];
			}
	};
}
