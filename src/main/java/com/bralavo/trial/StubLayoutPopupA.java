/*
 * Builds popup content from the container layout stubPopupLayoutA, replacing its ViewStub with the
 * layout id that setupPopup returns.
 */
package com.bralavo.trial;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewStub;

public abstract class StubLayoutPopupA extends PopupActionWindow 
{
	/* (Non-Javadoc)
	 * @see com.bralavo.trial.PopupActionWindow
	 * #createContentView()
	 */
	@Override
	ViewGroup createContentView()
	{
		ViewGroup viewGroup = (ViewGroup) 
				inflater.inflate(DisplayUtils.getLayoutRes(
						ResourceIds.Layout.stubPopupLayoutA), null);
		ViewStub stub = viewGroup.
				findViewById(contentId);
		
		// setupPopup must return a layout resource; a ViewStub can be inflated only once.
		stub.setLayoutResource(setupPopup());
		stub.inflate();
		return viewGroup;
	}
	
	protected abstract int setupPopup();
	
	public StubLayoutPopupA(Context context)
	{
		super(context);
	}
}
