/*
 * Extends the reflection-based progress bar with clipping per layer. The constructor reads two
 * toggle attributes once, and every public setter and getter passes the standard progress or
 * secondaryProgress layer id to the inherited progressDelegate, which holds the clip state.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bralavo.trial.AbstractReflectionProgressBar;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ToggleAttrs;

public class EnhancedProgressBar extends AbstractReflectionProgressBar {

	public EnhancedProgressBar(Context context) {
		this(context, null);
	}

	public EnhancedProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public EnhancedProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs only after super returns, so the clip flags read from XML are applied on top of
		// whatever the superclass constructor set up.
		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		ToggleAttrs attrMap = AttributeMapCache
				.getInstance(ToggleAttrs.class);
		// The two-argument form resolves values from the XML attributes and the context theme; the
		// array is recycled only after both flags are read.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				attrMap.getAttributeIds());
		// The ripple toggle drives clipping of the primary layer, and the shadow toggle drives
		// clipping of the secondary layer.
		setClipProgress(attrMap.isRippleEnabled(ta));
		setClipSecondaryProgress(attrMap.isShadowEnabled(ta));
		ta.recycle();
	}

	/**
	 * Clipping the progress is set on the layer with the progress id; the secondary
	 * setter targets the secondary progress layer instead.
	 */
	public void setClipProgress(boolean clip) {
		progressDelegate.setLayerClipEnabled(
				android.R.id.progress, clip);
	}

	public void setClipSecondaryProgress(boolean clip) {
		progressDelegate.setLayerClipEnabled(
				android.R.id.secondaryProgress, clip);
	}

	public boolean isProgressClipped() {
		return progressDelegate.isLayerClipEnabled(
				android.R.id.progress);
	}

	public boolean isSecondaryProgressClipped() {
		return progressDelegate.isLayerClipEnabled(
				android.R.id.secondaryProgress);
	}
}
