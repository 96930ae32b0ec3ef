/*
 * An app bar whose background is a fixed grey top-to-bottom gradient inside a TintDrawableWrapper,
 * recoloured through a tint instead of being replaced. The constructor reads the gradient shade
 * and tint from styled attributes, builds the background, then applies the tint. The standard
 * background setters either route to setTintColor or do nothing, so tint and shade are the only
 * ways to change the look. setTintColor pushes one color into both the background wrapper and the
 * separator wrapper, and setSeparatorDrawable wraps every incoming separator so that the separator
 * cast finds a wrapper.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.TextAttrs;
import com.bralavo.trial.TintDrawableWrapper;
import com.bralavo.trial.CompatUtils;

public class StandardColorAppBar extends StandardAppBar {

	/**
	 * Remembered so a separator set later is wrapped with the current tint; it stays 0 until the
	 * constructor applies the attribute value.
	 */
	private int tintColor = 0;
	
	public StandardColorAppBar(Context context) {
		this(context, null);
	}
	
	/**
	 * How far the grey base is brightened and darkened for the gradient's two ends;
	 * updateBackground reads it.
	 */
	private float gradientShade;
	
	public StandardColorAppBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextAttrs attrsCache = 
				AttributeMapCache.getInstance(TextAttrs.class);
		TypedArray a = context.obtainStyledAttributes(attrs, attrsCache.getAttributeIds());
		// Must be assigned before updateBackground, which reads the field.
		this.gradientShade = attrsCache.getGradientShade(a);
		// The background is built before the tint is applied, so setTintColor finds a wrapper on
		// getBackground to recolour.
		updateBackground();
		setTintColor(attrsCache.getTint(a));
		a.recycle();
	}
	
	private void updateBackground() {
		// All three channels are equal, so the base is a neutral grey and the visible hue comes
		// from the wrapper's tint.
		int baseColor = Color.rgb(0xAA, 0xAA, 0xAA);
		int brighter = ColorUtils.brighten(baseColor, gradientShade);
		int darker = ColorUtils.darken(baseColor, gradientShade);
		// Three stops from top to bottom: brighter, base, darker.
		int [] colors = new int[]{
			brighter, baseColor, darker
		};
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// Starts tinted white; setTintColor replaces that with the real tint.
		TintDrawableWrapper backgroundWrapped = new TintDrawableWrapper(
				gradientDrawable, Color.WHITE);
		backgroundWrapped.setBounds(0, 0, getWidth(), getHeight());
		// Calls super directly because this class's own setBackgroundDrawable override does
		// nothing.
		super.setBackgroundDrawable(backgroundWrapped);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		this.setTintColor(color);
	}
	
	public void setBackgroundColor(int color, float gradientShade) {
		// The drawable is rebuilt only when the shade differs. A rebuilt wrapper starts white, so
		// the setBackgroundColor call below re-applies the tint in either case.
		if (gradientShade != this.gradientShade) {
			this.gradientShade = gradientShade;
			updateBackground();		
		}
		setBackgroundColor(color);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		//do nothing here. The background is built from the tint color
	}
	
	@Override
	public void setBackgroundResource(int resid) {	
		//ignored; the background is built from the tint color
	}
	
	@Override
	void setSeparatorDrawable(Drawable separatorDrawable) {
		TintDrawableWrapper tinted = null;
		// A plain drawable gets a new wrapper with the current tint. An existing wrapper is
		// recoloured in place, so it is never wrapped twice.
		if (!(separatorDrawable instanceof TintDrawableWrapper)) {
			tinted = new TintDrawableWrapper(separatorDrawable, tintColor);
		} else {
			tinted = (TintDrawableWrapper)separatorDrawable;
			tinted.setTintColor(tintColor);
		}
		super.setSeparatorDrawable(tinted);
	}
	
    public void setTintColor(int color) {
    	tintColor = color;
    	
    	// Both casts rely on the background and separator always being TintDrawableWrapper
    	// instances, as set up by updateBackground and setSeparatorDrawable.
    	TintDrawableWrapper backgroundDrawable = (TintDrawableWrapper)getBackground();
    	if (backgroundDrawable != null) {
    		backgroundDrawable.setTintColor(color);
    	}
    	TintDrawableWrapper separator = (TintDrawableWrapper)getSeparatorDrawable();
    	if (separator != null) {
    		separator.setTintColor(color);
    	}
		invalidate();
		// Only on Honeycomb or later with hardware acceleration are ActionSeparator children
		// invalidated one by one as well; other children are left alone.
		if (CompatUtils.isHoneycombOrLater() && CompatUtils.isViewHardwareAccelerated(this)) {
			int count = getChildCount();
			for (int i=0; i<count; i++) {
				View child = getChildAt(i);
				if (child instanceof AppBarActions.ActionSeparator) {
					child.invalidate();
				}
			}
		}
    }
    
}
