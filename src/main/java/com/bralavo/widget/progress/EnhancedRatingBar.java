/*
 * Subclasses the platform rating bar and routes its drawing through a ProgressDrawables helper
 * built from the same attributes, with each drawable wrapped in a ShimmerDrawable. The colour,
 * pattern and offset setters pass the standard progress or secondaryProgress layer id to the
 * helper. The drawable setters go to the platform until the helper exists or while it reports
 * updating, and to the helper otherwise. Animations start on attach and on becoming visible, and
 * stop on detach or on any other visibility.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.bralavo.trial.ProgressDrawables;
import com.bralavo.trial.ShimmerDrawable;

public class EnhancedRatingBar extends RatingBar {
	/** associated drawables */
	final ProgressDrawables progressHelper;

	public EnhancedRatingBar(Context context) {
		this(context, null);
	}

	public EnhancedRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.ratingBarStyle);
	}

	public EnhancedRatingBar(Context context, AttributeSet attrs, int defStyle) {
		// While super runs, progressHelper is still null, so setProgressDrawable and
		// setIndeterminateDrawable calls made from the superclass constructor fall through to the
		// platform.
		super(context, attrs, defStyle);

		// create associated drawables
		progressHelper = new ProgressDrawables(this, attrs, defStyle,
				createDrawableWrapperFactory());
	}

	ProgressDrawables.DrawableWrapper createDrawableWrapperFactory() {
		return new ProgressDrawables.DrawableWrapper() {
			@Override
			public Drawable wrap(Drawable original) {
				return new ShimmerDrawable(original);
			}
		};
	}

	public void setIndeterminateProgressColor(int color) {
		progressHelper.setIndeterminateTint(color);
	}

	public void setProgressColor(int color) {
		progressHelper.setLayerTint(android.R.id.progress, color);
	}

	public void setProgressColor(ColorStateList colors) {
		progressHelper.setLayerTintList(android.R.id.progress, colors);
	}

	public void setSecondaryProgressColor(int color) {
		progressHelper.setLayerTint(android.R.id.secondaryProgress, color);
	}

	public void setSecondaryProgressColor(ColorStateList colors) {
		progressHelper.setLayerTintList(android.R.id.secondaryProgress, colors);
	}

	public void setProgressPatternOverlay(Bitmap pattern, boolean isAnimated) {
		// The two-argument overload applies the pattern with an offset of 0.
		setProgressPatternOverlay(pattern, isAnimated, 0);
	}

	public void setProgressPatternOverlay(Bitmap pattern, boolean isAnimated,
			int offset) {
		progressHelper
				.setLayerBitmap(android.R.id.progress, pattern, isAnimated, offset);
	}

	public void setProgressPatternOffset(int offset) {
		progressHelper.setLayerOffset(android.R.id.progress, offset);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap pattern,
			boolean isAnimated) {
		// Like the primary overload, this applies the pattern with an offset of 0.
		setSecondaryProgressPatternOverlay(pattern, isAnimated, 0);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap pattern,
			boolean isAnimated, int offset) {
		progressHelper.setLayerBitmap(android.R.id.secondaryProgress, pattern,
				isAnimated, offset);
	}

	public void setSecondaryProgressPatternOffset(int offset) {
		progressHelper.setLayerOffset(android.R.id.secondaryProgress, offset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Runs on every layout pass, before the platform layout and whether or not changed is
		// true.
		progressHelper.stateHelper.perform();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void setVisibility(int visibility) {
		// Acting only on a real change keeps repeated calls with the same value from restarting or
		// stopping animations again; INVISIBLE and GONE both stop them.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == VISIBLE) {
				progressHelper.startAnimations();
			} else {
				progressHelper.stopAnimations();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopped after the platform's detach work; a later attach starts them again, so a view
		// that is reattached resumes animating.
		progressHelper.stopAnimations();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressHelper.startAnimations();
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		if (isPlatformDrawingEnabled()) {
			super.setProgressDrawable(d);
		} else {
			progressHelper.setProgressDrawable(d);
		}
	}

	@Override
	public void setIndeterminateDrawable(Drawable d) {
		if (isPlatformDrawingEnabled()) {
			super.setIndeterminateDrawable(d);
		} else {
			progressHelper.setIndeterminateDrawable(d);
		}
	}

	/** True while the helper is not yet created or while it is updating. */
	private boolean isPlatformDrawingEnabled() {
		// A final field read before the constructor assigns it is null, which makes the first
		// condition true for any call made during super().
		return progressHelper == null || progressHelper.isUpdating();
	}
}
