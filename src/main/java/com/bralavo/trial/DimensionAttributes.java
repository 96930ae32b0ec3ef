/*
 * Reads a single layout width attribute from a TypedArray through a local key. The default is
 * MATCH_PARENT when the attribute is not set.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.ViewGroup;

public class DimensionAttributes extends AttributeMap{

	@Override
	void mapAttributes(SparseArray<String> attrMap) {
		attrMap.put(1000, ResourceIds.AttrIds.LAYOUT_WIDTH);
	}
	
	public int getLayoutWidth(TypedArray a) {
		// getLayoutDimension returns pixels, or the MATCH_PARENT or WRAP_CONTENT constants.
		return a.getLayoutDimension(indexOf(1000), ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	
}
