/*
 * Extends the state color attributes with row count, column count and item layout under keys
 * 2000–2002, defaulting to a 2 by 3 grid and a layout from DisplayUtils.
 */
package com.bralavo.trial;

import android.content.res.TypedArray;
import android.util.SparseArray;

public class TabStyleAttrs extends StateColorAttrs {
    /**
     * Resolved once when the class loads and shared by every instance.
     */
    private static final int defaultItemLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.dashboardItem);

    @Override
    void mapAttributes(SparseArray<String> attributes) {
        // Calling super first keeps keys 1000–1002 registered alongside the ones added here.
        super.mapAttributes(attributes);

        attributes.put(2000, ResourceIds.AttrIds.rowCount);
        attributes.put(2001, ResourceIds.AttrIds.columnCount);
        attributes.put(2002, ResourceIds.AttrIds.itemLayout);
    }

    public int getRows(TypedArray a) {
        return a.getInt(indexOf(2000), 2);
    }

    public int getColumns(TypedArray a) {
        return a.getInt(indexOf(2001), 3);
    }

    public int getItemLayout(TypedArray a) {
        return a.getResourceId(indexOf(2002), defaultItemLayout);
    }
}
