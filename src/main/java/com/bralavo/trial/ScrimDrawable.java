package com.bralavo.trial;

import android.graphics.drawable.ColorDrawable;

/**
 * A solid colour that the drawer lays over a region; its alpha tells how much it covers.
 */
class ScrimDrawable extends ColorDrawable {

	ScrimDrawable(int color) {
		super(color);
	}
}
