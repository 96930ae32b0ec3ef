package com.bralavo.widget.wheel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The instant a date, time or date-time picker shows, in milliseconds.
 */
public class __DateTimePicker_SavedState extends View.BaseSavedState {
	/**
	 * Save the picker's time
	 */
	public long currentTimeInMillis;

	/**
	 * @param parcelable the superclass state
	 */
	public __DateTimePicker_SavedState(Parcelable parcelable) {
		super(parcelable);
	}

	/**
	 * @param parcel the parcel to read the state from
	 */
	private __DateTimePicker_SavedState(Parcel parcel) {
		super(parcel);
		currentTimeInMillis = parcel.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeLong(currentTimeInMillis);
	}

	public static final Creator<__DateTimePicker_SavedState> CREATOR = 
		new Creator<__DateTimePicker_SavedState>() {
			public __DateTimePicker_SavedState createFromParcel(Parcel in) {
				return new __DateTimePicker_SavedState(in);
			}

			public __DateTimePicker_SavedState[] newArray(int size) {
				return new __DateTimePicker_SavedState[size];
			}
	};
}
