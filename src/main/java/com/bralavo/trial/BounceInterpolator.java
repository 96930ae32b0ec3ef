/*
 * Produces a bounce that ends where it began: the output is 0 at input 0, peaks at 1 near 0.18,
 * then makes three smaller hops topping at 0.25, 0.0625 and 0.015625 before returning to 0 at
 * input 1. getInterpolation computes this as one minus bounceEase.
 */
package com.bralavo.trial;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator
{
	@Override
	public float getInterpolation(float input)
	{
		return 1.0f - bounceEase(input);
	}
	
	// Piecewise parabolic curve with four bounces of decreasing height
	private float bounceEase(float percentage)
	{
		float value;
		float offset;
		if(percentage < 0.36363636363636365)
		{
			offset = (float) (percentage - 0.18181818181818182);
			// The factor 4 makes the first arc reach 1. At input 0 the offset is -0.1818, and
			// 7.5625 × 0.0331 × 4 = 1.
			value = 7.5625f * offset * offset * 4.0f;
		}
		else if(percentage < 0.7272727272727273)
		{
			offset = (float) (percentage - 0.5454545454545454);
			value = 7.5625f * offset * offset + 0.75f;
		}
		else if(percentage < 0.9090909090909092)
		{
			offset = (float) (percentage - 0.8181818181818182);
			value = 7.5625f * offset * offset + 0.9375f;
		}
		else
		{
			offset = (float) (percentage - 0.9545454545454546);
			value = 7.5625f * offset * offset + 0.984375f;
		}
		return value;
	}
}
