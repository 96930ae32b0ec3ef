/*
 * Paints a Button's background through a TintDrawableWrapper whose tint comes from a
 * ColorStateList. The constructors read that list from the XML attributes and pass it to
 * setTintColor, which either updates the wrapper already in place or wraps the current background
 * once while keeping the padding. The list is kept in a field so it can be reported and carried
 * through saved instance state.
 */
package com.bralavo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorStateAttrs;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.TintDrawableWrapper;

public class ColorButton extends Button {

	private ColorStateList tintColors;
	private final Action stateRestorer = BralaVoSdk.getSettings();
	/**
	 * Scratch rectangle shared by every instance; it holds the padding only between the read and
	 * the setPadding call in setTintColor.
	 */
	private static final Rect paddingRect = new Rect();
	
	public ColorButton(Context context) {
		this(context, null);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public ColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initTint(context, attrs, defStyle);
	}

	
	private void initTint(Context context, AttributeSet attrs, int defStyle) {
		ColorStateAttrs attrMap = AttributeMapCache.getInstance(ColorStateAttrs.class);
		
		TypedArray a = context.obtainStyledAttributes(attrs, attrMap.getAttributeIds());
		
		ColorStateList colors = attrMap.getColorStateList(a);
		
		// A single-color list is rebuilt by setTintColor(int) into the pressed/focused list below;
		// a stateful or null list is passed through unchanged.
		if (colors != null && !colors.isStateful()) {
			setTintColor(colors.getDefaultColor());
		} else {
			setTintColor(colors);
		}
		
		a.recycle();
	}
	
	public void setTintColor(ColorStateList tintColors) {
		this.tintColors = tintColors;
		
		Drawable bg = getBackground();
		if (bg == null) return;
		
		// Reusing an existing wrapper keeps the background from being wrapped twice; invalidate
		// redraws it with the new tint.
		if (bg instanceof TintDrawableWrapper) {
			((TintDrawableWrapper)bg).updateTint(tintColors);
			invalidate();
		} else {
			// A new background drawable can replace the view's padding with its own, so the
			// current padding is captured first and put back afterwards.
			paddingRect.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			setBackgroundDrawable(new TintDrawableWrapper(bg, tintColors));
			setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
		}
	}
	
	public void setTintColor(int tintColorNormal) {
		setTintColor(tintColorNormal, false);
	}
	
	public void setTintColor(int tintColorNormal, boolean solid) {
		if (solid) {
			setTintColor(ColorStateList.valueOf(tintColorNormal));
		} else {
			// ColorStateList uses the first state set that matches, and the empty set matches any
			// state, so pressed and focused map to 0; for example, 0xFF3366CC shows only when the
			// button is neither pressed nor focused in a focused window.
			int[][] stateSpec = {{android.R.attr.state_pressed}, {android.R.attr.state_window_focused, android.R.attr.state_focused}, {}};
			int[] colors = {0, 0, tintColorNormal};
			setTintColor(new ColorStateList(stateSpec, colors));
		}
	}
	
	public ColorStateList getTintColors() {
		return tintColors;
	}
	
	public int getCurrentTintColor() {
		// Prefers the wrapper's current tint, then the list's default color, and returns 0 when
		// neither exists.
		Drawable bg = getBackground();
		if (bg instanceof TintDrawableWrapper) {
			return ((TintDrawableWrapper)bg).getTintColor();
		}
		if (tintColors != null) {
			return tintColors.getDefaultColor();
		}
		return 0;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		__ColorButton_SavedState state = new __ColorButton_SavedState(super.onSaveInstanceState());
		state.tintColors = tintColors;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the object built by onSaveInstanceState above.
		__ColorButton_SavedState savedState =
			(__ColorButton_SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		
		stateRestorer.perform();
		// Reapplies the saved list, which may be null, through the normal setter once the super
		// state has been restored.
		setTintColor(savedState.tintColors);
	}
}
