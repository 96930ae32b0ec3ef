/*
 * Extends the platform seek bar with the same ProgressDrawables routing and animation lifecycle as
 * the rating bar, plus a thumb that can be tinted. setThumb wraps any thumb in a
 * TintDrawableWrapper and keeps it in thumbDrawable, which both setThumbColor overloads tint. The
 * constructor applies the highlight colour from HighlightAttrs once the helper is built. Layer
 * colours, pattern overlays and offsets go to the helper by the standard progress or
 * secondaryProgress id.
 */
package com.bralavo.widget.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.HighlightAttrs;
import com.bralavo.trial.ProgressDrawables;
import com.bralavo.trial.ShimmerDrawable;
import com.bralavo.trial.TintDrawableWrapper;

public class EnhancedSeekBar extends SeekBar {
	/** associated drawables */
	final ProgressDrawables progressHelper;

	/** thumb drawable */
	private TintDrawableWrapper thumbDrawable;

	public EnhancedSeekBar(Context context) {
		this(context, null);
	}

	public EnhancedSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public EnhancedSeekBar(Context context, AttributeSet attrs, int defStyle) {
		// progressHelper stays null until super returns, so drawable setters invoked from the
		// superclass constructor go straight to the platform.
		super(context, attrs, defStyle);

		// create associated drawables
		progressHelper = new ProgressDrawables(this, attrs, defStyle,
				createDrawableWrapperFactory());

		HighlightAttrs attrMap = AttributeMapCache
				.getInstance(HighlightAttrs.class);
		// This is read after the helper is built; if no thumb has been set by then, the colour is
		// dropped because setThumbColor does nothing while thumbDrawable is null.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				attrMap.getAttributeIds());
		setThumbColor(attrMap.getHighlightColor(ta));
		ta.recycle();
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

	/**
	 * Sets the seekbar thumb color.
	 * 
	 * @param color
	 *            the normal color to apply to the thumb
	 */
	public void setThumbColor(int color) {
		// valueOf builds a list that maps every state to this one colour.
		setThumbColor(ColorStateList.valueOf(color));
	}

	/**
	 * Sets the seekbar thumb color.
	 * 
	 * @param colors
	 *            the colors to apply to the thumb
	 */
	public void setThumbColor(ColorStateList colors) {
		// With no thumb set, the colour is not stored anywhere, so a thumb set later starts out
		// untinted.
		if (thumbDrawable != null) {
			thumbDrawable.updateTint(colors);
		}
	}

	public void setProgressPatternOverlay(Bitmap pattern, boolean isAnimated) {
		// Defaults the pattern offset to 0; the secondary overload does the same.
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
		// Runs on every layout pass, before the platform layout.
		progressHelper.stateHelper.perform();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		progressHelper.stopAnimations();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressHelper.startAnimations();
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a real change starts or stops animations, so setting the same visibility twice has
		// no effect.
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
	public void setProgressDrawable(Drawable d) {
		if (isPlatformDrawingEnabled()) {
			super.setProgressDrawable(d);
		} else {
			progressHelper.setProgressDrawable(d);
		}
	}

	@Override
	public void setThumb(Drawable thumb) {
		// A null thumb clears thumbDrawable, so later colour calls do nothing instead of tinting a
		// wrapper that is no longer drawn.
		if (thumb != null) {
			// A thumb that is already wrapped is kept as it is, so passing a TintDrawableWrapper
			// back in does not nest a second wrapper.
			if (thumb instanceof TintDrawableWrapper) {
				// do nothing, already wrapped
			} else {
				thumb = new TintDrawableWrapper(thumb);
			}
			// thumbDrawable has no initializer, and this matters: when setThumb runs from the
			// superclass constructor, an initializer would reset the field after super returns and
			// lose the wrapped thumb.
			thumbDrawable = (TintDrawableWrapper) thumb;
		} else {
			thumbDrawable = null;
		}
		// The platform receives the wrapper, not the raw thumb, so tints applied through
		// thumbDrawable reach what is drawn.
		super.setThumb(thumb);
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
		// The null check is what makes drawable calls made during super() reach the platform,
		// since the final field is not yet assigned then.
		return progressHelper == null || progressHelper.isUpdating();
	}
}
