/*
 * A horizontal LinearLayout that holds only wheel spinner views and paints a casing drawable over
 * them after the children are drawn. The casing is read from styled attributes when the view is
 * built, and if it is a nine-patch, its padding becomes the layout padding so the spinners sit
 * inside the frame. A size change or a new drawable sets boundsDirty, and the next dispatchDraw
 * stretches the casing over the whole view once before drawing it. The drawable's callback points
 * to this view only while it is attached to a window, and verifyDrawable accepts the drawable so
 * its own invalidations redraw this view.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.BackgroundAttrs;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.ResourceIds;

public class WheelContainer extends LinearLayout implements
		WheelInterfaces.Views.WheelContainerInterface {
	
	/**
	 * The casing drawable, drawn over the children
	 */
	private Drawable casingDrawable;
	
	/**
	 * whether the bounds changed So the drawable priorly set should be
	 * re-sized accordingly
	 */
	private boolean boundsDirty = false;

	/**
	 * The default style id to use
	 */
	private static final int defStyleRes = DisplayUtils.resolveResource(ResourceIds.Style.calloutStyle);
	
	/**
	 * The message thrown when a view that is not a wheel spinner is added
	 */
	private static final String errorMessage;
	static {
		long[][] encodedStrings = { 

				{  
					2172325360344763065L, 
					5807989849050025484L, 
					-568680726346567673L, 
					1948073797930939744L, 
					-5987879343299393451L,
				},

		};

		// Decoded once when the class loads, so every rejected addView reuses the same string.
		errorMessage = LongArrayCodec.decode(encodedStrings[0]);
	}

	public WheelContainer(Context context) {
		this(context, null);
	}

	public WheelContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelContainer(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs);

		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));

		final BackgroundAttrs backgroundAttrs = AttributeMapCache.getInstance(BackgroundAttrs.class);
		// defStyleRes is used only when defStyle is 0 or the theme does not resolve it.
		final TypedArray array = context.obtainStyledAttributes(attrs,
				backgroundAttrs.getAttributeIds(), defStyle, defStyleRes);

		casingDrawable = backgroundAttrs.getCasingDrawable(array);
		if(casingDrawable != null && casingDrawable instanceof NinePatchDrawable) {
			Rect rect = new Rect();

			casingDrawable.getPadding(rect);
			
			setPadding(rect.left, rect.top, rect.right, rect.bottom);
		}
		
		// The TypedArray must be recycled once the casing has been read from it.
		array.recycle();
	}

	/**
	 * Adds the view of the given wheel spinner; ignores null.
	 */
	public void addWheel(WheelInterfaces.Views.WheelSpinnerInterface wheelSpinner, int index,
			ViewGroup.LayoutParams params) {
		if (wheelSpinner == null)
			return;

		// This goes through the overridden addView below, so the spinner type check still applies.
		addView(wheelSpinner.asView(), index, params);
	} 

	/**
	 * custom addView that only accepts wheel spinners
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A child that is not a spinner throws instead of being silently skipped, unlike the null
		// case in addWheel.
		if (!(child instanceof WheelInterfaces.Views.WheelSpinnerInterface))
			throw new IllegalStateException(errorMessage);

		super.addView(child, index, params);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == casingDrawable || super.verifyDrawable(who);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the casing paints on top of them.
		super.dispatchDraw(canvas);
		
		final Drawable drawable = this.casingDrawable;
		
		if(drawable != null) {
			if(boundsDirty) {
				// Bounds are reset here rather than in onSizeChanged, which covers both a resize
				// and a newly set drawable; for example, after a resize to 300x120 the casing is
				// set to (0, 0, 300, 120).
				drawable.setBounds(0, 0, getWidth(), getHeight());
				
				boundsDirty = false;
			}
			
			drawable.draw(canvas);
		}
	}

	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		
		if(casingDrawable != null) {
			// With this view as its callback, the drawable's invalidateSelf requests a redraw
			// here, which also needs verifyDrawable to accept it.
			casingDrawable.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if(casingDrawable != null) {
			// Clearing the callback on detach stops the drawable from referring to a view that is
			// no longer in a window.
			casingDrawable.setCallback(null);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		/*Make sure that drawing bounds change, if size changed;*/
		boundsDirty = true;
	}

	/**
	 * Sets the casing drawable from a resource id
	 */
	public void setCasingDrawable(int resourceId) {
		setCasingDrawable(getContext().getResources().getDrawable(resourceId));
	}

	public void setCasingDrawable(Drawable drawable) {
		this.casingDrawable = drawable;
		// This makes the next draw size the new drawable, while the padding set in the constructor
		// stays unchanged.
		boundsDirty = true;
		
		invalidate();
	}
	
}
