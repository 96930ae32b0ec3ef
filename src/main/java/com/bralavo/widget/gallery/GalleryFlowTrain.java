/*
 * A zoom gallery whose one change is to override sign so that it returns 1 for every input,
 * whatever that input's sign.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

public class GalleryFlowTrain extends GalleryFlowZoom {

	public GalleryFlowTrain(Context context) {
		super(context);
	}

	public GalleryFlowTrain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlowTrain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected int sign(float value) {
		return 1;
	}
}
