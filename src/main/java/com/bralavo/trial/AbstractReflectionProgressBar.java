/*
 * Extends the platform ProgressBar and hands its drawables to a ProgressDrawables delegate built
 * with a factory that wraps a drawable in a ShimmerDrawable. Color, color list, bitmap overlay and
 * offset setters address the progress or secondary progress layer by its platform id. Animations
 * start on attach and when the bar becomes visible, and stop on detach or when it stops being
 * visible. Every draw also runs the delegate's stateHelper after the platform drawing.
 */
package com.bralavo.trial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public abstract class AbstractReflectionProgressBar extends ProgressBar {

	/**
	 * Assigned only after the superclass constructor returns, so drawables set during that
	 * constructor find it null and go to the platform through isPlatformDrawingEnabled.
	 */
	protected final ProgressDrawables progressDelegate;

	public AbstractReflectionProgressBar(Context context) {
		this(context, null);
	}

	public AbstractReflectionProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public AbstractReflectionProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		progressDelegate = new ProgressDrawables(this, attrs, defStyle,
				createDrawableFactory());
	}

	/**
	 * Called from the constructor, before any subclass field initializers have run, so an override
	 * must not depend on its own fields.
	 */
	protected ProgressDrawables.DrawableWrapper createDrawableFactory() {
		return new ProgressDrawables.DrawableWrapper() {
			@Override
			public Drawable wrap(Drawable base) {
				return new ShimmerDrawable(base);
			}
		};
	}

	public void setIndeterminateProgressColor(int color) {
		progressDelegate.setIndeterminateTint(color);
	}

	public void setProgressColor(int color) {
		progressDelegate.setLayerTint(android.R.id.progress, color);
	}

	public void setProgressColor(ColorStateList color) {
		progressDelegate.setLayerTintList(android.R.id.progress, color);
	}

	public void setSecondaryProgressColor(int color) {
		progressDelegate.setLayerTint(android.R.id.secondaryProgress, color);
	}

	public void setSecondaryProgressColor(ColorStateList color) {
		progressDelegate.setLayerTintList(android.R.id.secondaryProgress, color);
	}

	public void setProgressPatternOverlay(Bitmap toSet, boolean isAnimated) {
		setProgressPatternOverlay(toSet, isAnimated, 0);
	}

	public void setProgressPatternOverlay(Bitmap toSet, boolean isAnimated,
			int pos) {
		progressDelegate.setLayerBitmap(android.R.id.progress, toSet, isAnimated,
				pos);

	}

	public void setProgressPatternOffset(int offset) {
		progressDelegate.setLayerOffset(android.R.id.progress, offset);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap toSet, boolean isAnimated) {
		setSecondaryProgressPatternOverlay(toSet, isAnimated, 0);
	}

	public void setSecondaryProgressPatternOverlay(Bitmap toSet,
			boolean isAnimated, int pos) {
		progressDelegate.setLayerBitmap(android.R.id.secondaryProgress, toSet,
				isAnimated, pos);
	}

	public void setSecondaryProgressPatternOffset(int offset) {
		progressDelegate.setLayerOffset(android.R.id.secondaryProgress, offset);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		progressDelegate.stateHelper.perform();
	}

	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change, so repeating the same visibility neither restarts nor stops
		// the animations again; any value other than VISIBLE stops them.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				progressDelegate.startAnimations();
			} else {
				progressDelegate.stopAnimations();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressDelegate.stopAnimations();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressDelegate.startAnimations();
	}

	@Override
	public void setProgressDrawable(Drawable toset) {
		// While the delegate is absent or reports that it is updating, the drawable goes straight
		// to the platform; otherwise the delegate receives it.
		if (isPlatformDrawingEnabled()) {
			super.setProgressDrawable(toset);
		} else {
			progressDelegate.setProgressDrawable(toset);
		}
	}

	@Override
	public void setIndeterminateDrawable(Drawable toset) {
		if (isPlatformDrawingEnabled()) {
			super.setIndeterminateDrawable(toset);
		} else {
			progressDelegate.setIndeterminateDrawable(toset);
		}
	}

	private boolean isPlatformDrawingEnabled() {
		return progressDelegate == null || progressDelegate.isUpdating();
	}
}
