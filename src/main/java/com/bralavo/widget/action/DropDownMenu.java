/*
 * Drop-down popup that lists its actions as one text row each, with the icon on the left.
 * setupPopup gives the base popup its layout id, the constructor finds the row container in the
 * content view and clears the title, and prepareContent fills that container from getActions()
 * each time it runs.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.StubLayoutPopupA;

import java.util.List;

public class DropDownMenu extends StubLayoutPopupA {
	private static final int menuLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.DROP_DOWN_MENU);
	private static final int itemLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.DROP_DOWN_MENU_ITEM);
	private static final int containerId = DisplayUtils.getIdRes(ResourceIds.Id.CONTAINER);
	
	/**
	 * Supplies the popup layout id to the base class.
	 */
	protected int setupPopup() {
		return menuLayoutId;
	}
	
	ViewGroup menuContainer;
	
	public DropDownMenu(Context context) {
		super(context);
		menuContainer = getContentView().findViewById(containerId);
		setTitle(null);
	}
	
	protected void prepareContent() {
		// Cleared first, so each show rebuilds the rows instead of appending to them.
		menuContainer.removeAllViews();
		List<ActionItem> items = this.getActions();
		for (int i=0; i<items.size(); i++) {
			String title = items.get(i).getTitle();
			Drawable icon = items.get(i).getIcon();	
			OnClickListener click = items.get(i).getListenerAsOnClickListener();
			// When the popup dismisses on click, the wrapper starts dismissDelayed before running
			// the item's own listener; items without a listener are not wrapped.
			if (click != null && isDismissOnClick()){
				final OnClickListener clickFinal = click;
				click = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDelayed();
						clickFinal.onClick(v);
					}
				};
			}
			View view = createItemView(title, icon, click);
			// Rows are made focusable and clickable even when no listener is attached.
			view.setFocusable(true);
			view.setClickable(true);
			menuContainer.addView(view);
		}
	}
	
	private View createItemView(String caption, Drawable icon, OnClickListener listener) {
		TextView v = (TextView) inflater.inflate(itemLayoutId, null);
		v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		v.setText(caption);
		if (listener != null)
			v.setOnClickListener(listener);
		return v;
	}

}
