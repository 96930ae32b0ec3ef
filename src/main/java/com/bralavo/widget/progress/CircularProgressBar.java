package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bralavo.trial.AbstractReflectionProgressBar;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ProgressDrawables;
import com.bralavo.trial.ShimmerDrawable;
import com.bralavo.trial.ToggleAttrs;
import com.bralavo.trial.WrappedDrawable;

/**
 * The default style attribute is the platform's large progress bar style.
 */
public class CircularProgressBar extends AbstractReflectionProgressBar {
	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleLarge);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ToggleAttrs attrMap = AttributeMapCache
				.getInstance(ToggleAttrs.class);
		// The ids come sorted because obtainStyledAttributes expects them in ascending order; the
		// array is recycled right after the progress drawable and the colours are read.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				attrMap.getAttributeIds());
		setProgressDrawable(attrMap.getProgressDrawable(ta));
		// The new layers are tinted again: the delegate tinted the ones they replace.
		setProgressColor(attrMap.getPrimaryColor(ta));
		setSecondaryProgressColor(attrMap.getSecondaryColor(ta));
		ta.recycle();
	}

	protected ProgressDrawables.DrawableWrapper createDrawableFactory() {
		// Each drawable passed in gets a new WrappedDrawable with a ShimmerDrawable around it, so
		// the shimmer is always the outer layer.
		return new ProgressDrawables.DrawableWrapper() {
			@Override
			public Drawable wrap(Drawable original) {
				return new ShimmerDrawable(new WrappedDrawable(original));
			}
		};
	}

}
