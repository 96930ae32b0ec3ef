/*
 * A rotating reflection gallery that sets its camera Z to 0 during construction; the shorter
 * constructors chain through with null attributes and a zero default style.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.trial.RotatingReflectionEffect;

public class GalleryFlowCover extends RotatingReflectionEffect {

	public GalleryFlowCover(Context context) {
		this(context, null);
	}

	public GalleryFlowCover(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryFlowCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCameraZ(0);
	}

}
