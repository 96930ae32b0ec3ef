/*
 * Holds a color picker panel's state across view state saving: the initial color, the alpha, and
 * the current color as hue, saturation and value. writeToParcel writes the superclass state and
 * then the five fields. The private Parcel constructor reads them back in the same order, and the
 * two must stay in step. CREATOR is the hook Android uses to rebuild the object from a parcel.
 */
package com.bralavo.widget.color;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class __ColorPickerPanel_SavedState extends View.BaseSavedState {

	public int initialColor;
	public int alpha;
	
	public __ColorPickerPanel_SavedState(Parcelable superState) {
		super(superState);
	}

	//HSV components of the current color
	public float hue;
	public float sat;
	public float val;

	private __ColorPickerPanel_SavedState(Parcel in) {
		super(in);	
		this.initialColor = in.readInt();
		this.alpha = in.readInt();
		this.hue = in.readFloat();
		this.sat = in.readFloat();
		this.val = in.readFloat();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.initialColor);
		out.writeInt(this.alpha);
		out.writeFloat(hue);
		out.writeFloat(sat);
		out.writeFloat(val);
	}
		
	public static final Parcelable.Creator<__ColorPickerPanel_SavedState> CREATOR = 
		new Parcelable.Creator<__ColorPickerPanel_SavedState>() {
		@Override
		public __ColorPickerPanel_SavedState  createFromParcel(Parcel in) {
			return new 
			__ColorPickerPanel_SavedState(in);
		}

		@Override
		public __ColorPickerPanel_SavedState[] newArray(int size) {
			return new __ColorPickerPanel_SavedState[size];
		}
	};

}
