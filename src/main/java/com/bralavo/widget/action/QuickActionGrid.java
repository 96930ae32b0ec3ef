/*
 * Popup that shows its actions in a GridView, one icon-over-caption cell per item. Each time
 * prepareContent runs, it installs a new adapter over the current getActions() list. Taps on a
 * cell reach the grid, whose item click listener calls performClick on the cell so that the
 * OnClickListener bound in getView runs.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.StubLayoutPopupB;

import java.util.List;

/**
 * Simple grid presented as popup menu.
 *
 */
public class QuickActionGrid extends StubLayoutPopupB {
    private static final int rootLayoutId 
		= DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_GRID);
    private static final int gridItemLayoutId
		= DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_GRID_ITEM);
    
	private GridView gridView;
	

	protected int setupPopup() {
		return rootLayoutId;
	}
	
	public QuickActionGrid(Context context) {
		super(context);
		gridView = getContentView().findViewById(contentId);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// performClick runs the OnClickListener that getView set on the cell, even though
				// the cell is not clickable.
				view.performClick();
			}
		});
	}
	
	protected void prepareContent() {
		final List<ActionItem> items = this.getActions();
		
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				// Not used for binding; getView reads the captured list directly.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final TextView actionView;
				if (convertView == null) {
					// Recycled cells are reused, so every binding below has to overwrite what the
					// previous item set.
					actionView = (TextView) inflater.inflate(gridItemLayoutId, gridView, false);
				} else {
					actionView = (TextView) convertView;
				}
				
				/* Bind arguments to view */
				ActionItem item = items.get(position);
				Drawable icon = item.getIcon();
				String caption = item.getTitle();
				
				OnClickListener click = item.getListenerAsOnClickListener();
				if (click != null) {
					if (isDismissOnClick()){
						final OnClickListener clickFinal = click;
						click = new OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDelayed();
								clickFinal.onClick(v);
							}
						};
					}
				}
				// Set even when null, which clears any listener left on a recycled cell.
				actionView.setOnClickListener(click);
				
				/* Icon, caption */
				actionView.setCompoundDrawablesWithIntrinsicBounds(
						null, icon, null, null);
				actionView.setText(caption);
				// This has to come after setOnClickListener, which makes the view clickable again;
				// a clickable cell would take the touch itself, and the grid's item click listener
				// would not fire.
				actionView.setClickable(false);
				
				return actionView;
			}
		});
	}

}
