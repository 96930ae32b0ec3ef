/*
 * Maps numeric keys to drawer attribute names (one integer key maps to the platform gravity
 * attribute), and reads typed values from a TypedArray. Each getter passes its key through the
 * inherited indexOf to find the array position, then falls back to a default when the attribute is
 * absent.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;

public class ActionDrawerAttributes extends AttributeMap{
	
	
	@Override
	void mapAttributes(SparseArray<String> attrMap) {
		attrMap.put(1000, ResourceIds.AttrIds.BACKGROUND_COLOR);
		attrMap.put(1001, ResourceIds.AttrIds.SEPARATOR_COLOR);
		attrMap.put(1002, ResourceIds.AttrIds.HANDLE_DRAWABLE);
		attrMap.put(1003, ResourceIds.AttrIds.SHADOW_ENABLED);
		attrMap.put(1004, ResourceIds.AttrIds.ICON_RESOURCE);
		attrMap.put(1005, ResourceIds.AttrIds.TEXT_RESOURCE);
		attrMap.put(1006, ResourceIds.AttrIds.GRAVITY_LEVEL);
		attrMap.put(1007, ResourceIds.AttrIds.HIGHLIGHT_COLOR);
		attrMap.put(1008, ResourceIds.AttrIds.ANIMATION_ENABLED);
	}
	
	@Override
	void mapIntAttributes(SparseIntArray attrMap) {
		attrMap.put(1100, android.R.attr.gravity);
	}

	
	public int getBackgroundColor(TypedArray a) {
		return a.getColor(indexOf(1000), Color.WHITE);
	}
	
	public int getSeparatorColor(TypedArray a) {
		// The default is an opaque light grey, not a transparent colour.
		return a.getColor(indexOf(1001), 0xFFDDDDDD);
	}
	
	public Drawable getHandleDrawable(TypedArray a) {
		// Has no default, so the result is null when the attribute is unset.
		return a.getDrawable(indexOf(1002));
	}
	
	public boolean isShadowEnabled(TypedArray a) {
		return a.getBoolean(indexOf(1003), true);
	}
	
	/**
	 * Reads the integer attribute registered under key 1100 in mapIntAttributes, with Gravity.LEFT
	 * as the default.
	 */
	public int getGravity(TypedArray a) {
		return a.getInt(indexOf(1100), Gravity.LEFT);
	}
	
	public int getIconResourceId(TypedArray a) {
		// A result of 0 means no resource was given, for both icon and text.
		return a.getResourceId(indexOf(1004), 0);
	}
	
	public int getTextResourceId(TypedArray a) {
		return a.getResourceId(indexOf(1005), 0);
	}
	
	public int getGravityLevel(TypedArray a) {
		// Unlike getGravity, this reads the custom key 1006 and falls back to Gravity.RIGHT.
		return a.getInt(indexOf(1006), Gravity.RIGHT);
	}
	
	public int getHighlightColor(TypedArray a) {
		// The default 0 is fully transparent, so an unset highlight draws nothing.
		return a.getColor(indexOf(1007), 0);
	}
	
	public boolean isAnimationEnabled(TypedArray a) {
		return a.getBoolean(indexOf(1008), true);
	}
}
