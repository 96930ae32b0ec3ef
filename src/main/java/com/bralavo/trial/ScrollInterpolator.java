package com.bralavo.trial;

import android.view.animation.Interpolator;

/**
 * Starts fast and eases into the end (a quintic ease-out), so a settle slows down as it arrives.
 */
class ScrollInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
