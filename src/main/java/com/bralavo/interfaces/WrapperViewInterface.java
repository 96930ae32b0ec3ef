package com.bralavo.interfaces;

import android.view.View;

/**
 * A view that wraps a single content view, e.g. to draw an effect around it.
 */
public interface WrapperViewInterface
{
	/**
	 * Returns the wrapped content view, or null when there is none
	 */
	public View getWrappedView();
}
