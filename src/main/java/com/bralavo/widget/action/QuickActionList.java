/*
 * Dialog that lists its actions as text rows with the icon on the left. getLayoutResource supplies
 * the layout, and the constructor finds the row container inside getContentContainer() and clears
 * the title. prepareContent empties that container and adds one row per item returned by
 * configurePopup().
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.trial.ActionDialog;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

import java.util.List;

public class QuickActionList extends ActionDialog {
	private static final int listLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_LIST);
	private static final int itemLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_LIST_ITEM);
	private static final int containerId = DisplayUtils.getIdRes(ResourceIds.Id.CONTAINER);
	
	private ViewGroup listContainer;
	
	protected int getLayoutResource() {
		return listLayoutId;
	}
	
	public QuickActionList(Context context) {
		super(context);
		listContainer = getContentContainer().findViewById(containerId);
		setTitle(null);
	}
	
	protected void prepareContent() {
		// Emptied first, so each call rebuilds the rows instead of adding to them.
		listContainer.removeAllViews();
		
		List<ActionItem> items = this.configurePopup();
		for (int i=0; i<items.size(); i++) {
			String title = items.get(i).getTitle();
			Drawable icon = items.get(i).getIcon();	
			OnClickListener click = items.get(i).getListenerAsOnClickListener();
			// When the dialog dismisses on click, the wrapper calls applyCalloutBackground before
			// the item's own listener; items without a listener are not wrapped.
			if (click != null && isDismissOnClick()){
				final OnClickListener clickFinal = click;
				click = new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyCalloutBackground();
						clickFinal.onClick(v);
					}
				};
			}
			View view = createItemView(title, icon, click);
			view.setFocusable(true);
			view.setClickable(true);
			listContainer.addView(view);
		}
	}
	
	private View createItemView(String caption, Drawable icon, OnClickListener listener) {
		// Inflated without a parent; the container supplies default layout params when the row is
		// added.
		TextView v = (TextView) inflater.inflate(itemLayoutId, null);
		v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		v.setText(caption);
		if (listener != null)
			v.setOnClickListener(listener);
		return v;
	}
	
}
