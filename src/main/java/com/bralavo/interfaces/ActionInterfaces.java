/*
 * Declares the contracts for action-based UI: layouts that collect action items, the action item
 * itself and popup windows that show actions. An ActionItem holds an optional title, an optional
 * icon and an optional action listener, and each of its setters returns the same item so calls can
 * be chained. When an action listener is set, the item also builds a View.OnClickListener around
 * it, so a layout can hand that click listener straight to a view. The overloads that take a
 * resource id load the title or icon at once from the application returned by
 * BralaVoSdk.getApplication().
 */
package com.bralavo.interfaces;

import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.DisplayUtils;

public class ActionInterfaces
{
	private ActionInterfaces()
	{
		
	}
	
	public static class Layout
	{
		private Layout()
		{
			
		}
		
		public static interface ActionLayoutInterface
		{
			public ActionLayoutInterface addAction(Item.ActionItem actionItem);
			public java.util.List<Item.ActionItem> getActions();
			public void endLayout();
		}
		
		public static interface AppBarLayoutInterface extends ActionLayoutInterface
		{
			public AppBarLayoutInterface setTitleAction(Item.ActionItem actionItem);
			public AppBarLayoutInterface setProgressAction(Item.ActionItem actionItem);
			public AppBarLayoutInterface setProgressAction(Item.ActionItem actionItem, boolean insertFirst);
			public AppBarLayoutInterface addAction(Item.ActionItem actionItem, boolean alwaysOnBar);
		}
	}
	
	public static class Item
	{
		private Item()
		{
			
		}
		
		/**
		 * Mutable holder for one action; the single-argument constructors leave the other field
		 * null, and the no-argument constructor leaves all fields null until the setters fill
		 * them.
		 */
		public static class ActionItem
		{
			private android.graphics.drawable.Drawable icon;
			private String title;
			private android.view.View.OnClickListener clickListener;
			private OnActionListener actionListener;
			
			public static interface OnActionListener
			{
				public void onAction(android.view.View view, ActionItem actionItem);
			}
			
			public ActionItem()
			{				
			}

			public ActionItem(String title)
			{
				this(title, null);
			}

			public ActionItem(android.graphics.drawable.Drawable icon)
			{
				this(null, icon);
			}

			public ActionItem(String title, android.graphics.drawable.Drawable icon)
			{
				this.icon = icon;
				this.title = title;
			}

			public ActionItem setTitle(String title)
			{
				this.title = title;
				return this;
			}

			/**
			 * The id goes through DisplayUtils.resolveResource before the string is loaded, so the
			 * stored title is fixed text and does not follow later configuration changes.
			 */
			public ActionItem setTitle(int resourceId)
			{
				title = BralaVoSdk.getApplication().getString(DisplayUtils.resolveResource(resourceId));
				return this;
			}

			public String getTitle()
			{
				return title;
			}

			public ActionItem setIcon(android.graphics.drawable.Drawable icon)
			{
				this.icon = icon;
				return this;
			}

			public ActionItem setIcon(int resourceId)
			{
				icon = BralaVoSdk.getApplication().getDrawable(DisplayUtils.resolveResource(resourceId));
				return this;
			}

			public android.graphics.drawable.Drawable getIcon()
			{
				return icon;
			}

			/**
			 * Passing null clears both the action listener and its click wrapper, so
			 * getListenerAsOnClickListener then returns null; a non-null listener gets a new
			 * wrapper on every call.
			 */
			public ActionItem setOnActionListener(OnActionListener listener)
			{
				actionListener = listener;
				if(listener == null)
					clickListener = null;
				else
				clickListener = new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(android.view.View view)
					{
						// The field is read at click time, not captured when the wrapper is built,
						// so the wrapper always calls whichever listener is current; copying it to
						// a local keeps the null check and the call on the same reference.
						final OnActionListener onActionListener = actionListener;
						if(onActionListener != null)
							onActionListener.onAction(view, ActionItem.this);
					}
				};
				return this;
			}

			public OnActionListener getOnActionListener()
			{
				return actionListener;
			}

			/**
			 * Null until a non-null action listener has been set; the wrapper reports the clicked
			 * view together with this item.
			 */
			public android.view.View.OnClickListener getListenerAsOnClickListener()
			{
				return clickListener;
			}
		}
	}
	
	public static class Window
	{
		private Window()
		{
			
		}
		
		public static interface PopupWindowInterface
		{
			public void show(android.view.View anchor);
			public void show(android.view.View anchor, int xOffset, int yOffset);
			public boolean isShowing();
			public void dismiss();
		}
		
		public static interface ActionWindowInterface extends PopupWindowInterface
		{
			public void setTitle(String title);
			public void setDismissOnClick(boolean enabled);
			public void setDismissOnClick(boolean enabled, int actionId);
			public void setBackgroundDrawable(android.graphics.drawable.Drawable background);
			public void setAnimationStyle(int resId);
			public void setOnDismissListener(android.widget.PopupWindow.OnDismissListener onDismissListener);
		}
	}
}
