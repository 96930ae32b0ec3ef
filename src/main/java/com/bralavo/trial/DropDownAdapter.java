/*
 * Wraps a SpinnerAdapter in an AdapterWrapper, and getDropDownView passes position, recycled view
 * and parent straight to the wrapped adapter.
 */
package com.bralavo.trial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public class DropDownAdapter extends AdapterWrapper<SpinnerAdapter> {
    public DropDownAdapter(final SpinnerAdapter adapter) {
        super(adapter);
    }

    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return getWrappedAdapter().getDropDownView(position, convertView, parent);
    }
}
