/*
 * A rotating reflection gallery that adds nothing of its own; each of its three constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.trial.RotatingReflectionEffect;

public class GalleryFlowZoom extends RotatingReflectionEffect {

	public GalleryFlowZoom(Context context) {
		super(context);
	}

	public GalleryFlowZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlowZoom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
