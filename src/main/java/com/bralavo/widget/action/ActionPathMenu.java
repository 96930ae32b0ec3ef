/*
 * Hosts path-style menus: a builder gathers action items and settings, and endLayout() turns them
 * into an arc layout that this RelativeLayout holds as a child. beginCircularLayout and
 * beginLinearLayout create builders for a RadialLayout or a CenterArcLayout. Both builders share
 * BaseLayoutBuilder, which inflates one hidden view per item, detaches the anchor view from any
 * parent, configures the layout and calls attachLayout. attachLayout is the only route for
 * children into this view, because addView throws unless the addingChild flag is set around the
 * internal add.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralavo.interfaces.ActionInterfaces.Item;
import com.bralavo.trial.ActionItemViewFactory;
import com.bralavo.trial.ArcLayoutBase;
import com.bralavo.trial.CenterArcLayout;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.RadialLayout;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.CompatUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionPathMenu extends RelativeLayout {
	/**
	 * Layout for each item view; the default factory casts its root to ImageView.
	 */
	private static final int itemLayoutId 
		= DisplayUtils.getLayoutRes(ResourceIds.Layout.PATH_MENU_ITEM);
	
	/**
	 * Handed to the layout exactly as set, so it is null when the builder never receives one.
	 */
	public interface AnimationFactory {
		/**
		 * Controls the expand animation
		 */
		public Animation newExpandAnimation(
				int fromXDelta, int fromYDelta, int toXDelta, int toYDelta, 
				int itemIndex, long duration);

		/**
		 * Controls the collapse animation
		 */
		public Animation newCollapseAnimation(
				int fromXDelta, int fromYDelta, int toXDelta, int toYDelta, 
				int itemIndex, long duration);

		/**
		 * Controls an indicator on the layout
		 */
		public Animation newControlIndicatorAnimation(boolean expand, long duration);
		
		/**
		 * Controls what happens to an item's view when it is clicked
		 */
		public Animation newItemClickedAnimation(
				int itemIndex, boolean clicked, long duration);
	}
		
	/**
	 * Builder to create path-style menus
	 * This is abstract, see CircularLayoutBuilder and LinearLayoutBuilder.
	 * 
	 * @param <T> - The type of layout this builder creates
	 */
	abstract class BaseLayoutBuilder<T extends ArcLayoutBase> {
		/* Core */
		final ActionPathMenu menu;
		/**
		 * The order here is the order in which endLayout() creates and adds the item views.
		 */
		final List<Item.ActionItem> items
			= new ArrayList<Item.ActionItem>();
		final View anchorView;
		/**
		 * Corner code passed straight to layout.setAnchor; the begin methods without a corner
		 * argument use 0.
		 */
		final int anchorPosition;
		/* Other parts */
		ActionItemViewFactory itemViewFactory;
		/**
		 * Left null unless a subclass setter assigns it.
		 */
		AnimationFactory animationFactory;
		/* Attributes */
		int animationDuration = 400; // millis
		
		T layout; // null until endLayout() creates it
		
		BaseLayoutBuilder(ActionPathMenu owner, View anchorView, int anchorPosition) {
			this.anchorView = anchorView;
			this.anchorPosition = anchorPosition;
			this.menu = owner;
		}
		
		/* Basic stuff */

		abstract T createLayout();
				
		/* View creation */
		
		ActionItemViewFactory createItemViewFactory() {
			// Inflates against the container so the row gets matching layout params without being
			// attached, then shows the item's icon; the item layout's root must be an ImageView
			// for the cast to hold.
			return new ActionItemViewFactory<Item.ActionItem>() {
				@Override
				public View createView(Context context, Item.ActionItem action, ViewGroup container) {
					ImageView imageView = (ImageView) LayoutInflater.from(context)
						.inflate(itemLayoutId, container, false);
					imageView.setImageDrawable(action.getIcon());
					return imageView;
				}
			};
		}
		
		private ActionItemViewFactory<Item.ActionItem> getItemViewFactory() {
			// created once, then reused
			if (itemViewFactory == null)
				itemViewFactory = createItemViewFactory();
			return itemViewFactory;
		}
		
		/* Final steps */
		
		public void endLayout() {
			// With no items or no anchor it returns before creating anything: layout stays null,
			// attachLayout is never reached, and the menu gains no child.
			if (items.size() == 0 || anchorView == null)
				return;
			
			// Create layout
			layout = createLayout();
			
			// Add items
			ActionItemViewFactory itemViewFactory 
				= getItemViewFactory();
			for (Item.ActionItem action : items) {
				View itemView = itemViewFactory.createView(menu.getContext(), action, layout.getContainer());
				// Each item view starts INVISIBLE, so it keeps its place in layout but draws
				// nothing.
				itemView.setVisibility(View.INVISIBLE);
				layout.addItemView(itemView, action);
			}
			
			// Removing the anchor from its current parent frees it to be added to another one,
			// since a view can have only one parent.
			if (anchorView.getParent() instanceof ViewGroup)
				((ViewGroup) anchorView.getParent()).removeView(anchorView);
			
			// Prepare layout
			layout.setAnchor(anchorView, anchorPosition);
			layout.setAnimationDuration(animationDuration);
			layout.setAnimationFactory(animationFactory);
			
			// Attach
			menu.attachLayout(this);
		}
	}
	
	/**
	 * Builds a RadialLayout from radius, offset and start angle, which default to
	 * RadialLayout.DEFAULT_RADIUS, 0 and -90.
	 */
	public class CircularLayoutBuilder
		extends BaseLayoutBuilder<RadialLayout> {
		/* Attributes */
		private int arcRadius = RadialLayout.DEFAULT_RADIUS;
		private int arcOffset = 0;
		private int arcStartAngle = -90;
		
		CircularLayoutBuilder(ActionPathMenu menu, View anchorView, int anchorPosition) {
			super(menu, anchorView, anchorPosition);
		}
	
		/* Basic stuff */
		
		public CircularLayoutBuilder addAction(Item.ActionItem action) {
			items.add(action);
			return this;
		}
		
		/**
		 * Appends the items in list order after any already added; a null list throws as soon as
		 * the loop starts.
		 */
		public CircularLayoutBuilder addActions(List<Item.ActionItem> actions) {
			for (Item.ActionItem action : actions) {
				this.items.add(action);
			}
			return this;
		}
		
		/**
		 * Values are only stored here and read when endLayout() builds the layout, so a later call
		 * overwrites an earlier one.
		 */
		public CircularLayoutBuilder setArcParams(int radius, int offset, int startAngle) {
			this.arcRadius = radius;
			this.arcOffset = offset;
			this.arcStartAngle = startAngle;
			return this;
		}
		
		public CircularLayoutBuilder setAnimationDuration(int duration) {
			this.animationDuration = duration;
			return this;
		}
		
		public CircularLayoutBuilder setAnimationFactory(AnimationFactory factory) {
			this.animationFactory = factory;
			return this;
		}
		
		/* Other parts */
		
		@Override
		RadialLayout createLayout() {
			// Runs once per endLayout() call, so every such call gets a fresh RadialLayout.
			return buildLayout();
		}
	
		/* Final steps */
		
		RadialLayout buildLayout() {
			return new RadialLayout(menu.getContext(), arcRadius, arcOffset, arcStartAngle);
		}

		@Override
		public void endLayout() {
			super.endLayout();
		}
		
	}
	
	/**
	 * Same flow as the circular builder, but the layout is a CenterArcLayout set up from line
	 * spacing and offset, both 0 by default.
	 */
	public class LinearLayoutBuilder 
		extends BaseLayoutBuilder<CenterArcLayout> {
		private int lineSpacing = 0;
		private int lineOffset = 0;
		
		LinearLayoutBuilder(ActionPathMenu menu, View anchorView, int anchorPosition) {
			super(menu, anchorView, anchorPosition);
		}
		
		/* Basic stuff */

		public LinearLayoutBuilder addAction(Item.ActionItem action) {
			items.add(action);
			return this;
		}
		
		public LinearLayoutBuilder addActions(List<Item.ActionItem> actions) {
			for (Item.ActionItem action : actions) {
				this.items.add(action);
			}
			return this;
		}
		
		public LinearLayoutBuilder setLineParams(int lineSpacing, int lineOffset) {
			this.lineSpacing = lineSpacing;
			this.lineOffset = lineOffset;
			return this;
		}

		public LinearLayoutBuilder setAnimationDuration(int duration) {
			this.animationDuration = duration;
			return this;
		}
		
		public LinearLayoutBuilder setAnimationFactory(AnimationFactory factory) {
			this.animationFactory = factory;
			return this;
		}
		
		/* Other parts */
		
		@Override
		CenterArcLayout createLayout() {
			return buildLayout();
		}

		/* Final steps */
		
		CenterArcLayout buildLayout() {
			return new CenterArcLayout(menu.getContext(), lineSpacing, lineOffset);
		}
		
		@Override
		public void endLayout() {
			super.endLayout();
		}
		
	}
	
	/**
	 * True only while addChildInternal adds a layout container; the addView override rejects any
	 * add while it is false.
	 */
	private boolean addingChild;
	/**
	 * Set by attachLayout to the layout of the builder that attached most recently.
	 */
	private ArcLayoutBase currentLayout;
	
	public ActionPathMenu(Context context) {
		this(context, null);
	}

	public ActionPathMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionPathMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Lets child views draw outside their own bounds instead of being clipped.
		this.setClipChildren(false);
		if (CompatUtils.isHoneycombOrLater())
			CompatUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * This ensures the layout containing arc layouts 
	 * (i.e. this) cannot have children added directly
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The one-argument addView(child) overload also ends up in this method, so the guard
		// covers it as well.
		if (!addingChild)
			throw new IllegalStateException("Don't add children directly to this layout.");
		super.addView(child, index, params);
	}
	
	/* Layouts */

	/**
	 * @see {@link #beginCircularLayout(View, int)}
	 * @param anchorView - The view on which the layout will be anchored
	 */	
	public CircularLayoutBuilder beginCircularLayout(View anchorView) {
		return beginCircularLayout(anchorView, 0);
	}
	
	/**
	 * @param anchorView - The view on which the layout will be anchored
	 * @param anchorCorner - 
	 * 	The corner of the view where the layout will be anchored.
	 * 
	 * @return CircularLayoutBuilder to add items and set attributes
	 */
	public CircularLayoutBuilder beginCircularLayout(View anchorView, int anchorCorner) {
		// The builder is an inner class; the owner is also passed explicitly, and it is the menu
		// that later receives the layout.
		return new CircularLayoutBuilder(ActionPathMenu.this, anchorView, anchorCorner);
	}

	public CircularLayoutBuilder beginCircularLayout(int anchorLayoutId) {
		return beginCircularLayout(anchorLayoutId, 0);
	}
	
	public CircularLayoutBuilder beginCircularLayout(int anchorLayoutId, int anchorCorner) {
		// Inflated with no parent, so the anchor stays detached until endLayout() hands it to the
		// layout.
		View anchorView = LayoutInflater.from(getContext()).inflate(anchorLayoutId, null);
		return beginCircularLayout(anchorView, anchorCorner);
	}
	
	public LinearLayoutBuilder beginLinearLayout(View anchorView) {
		return beginLinearLayout(anchorView, 0);
	}
	
	public LinearLayoutBuilder beginLinearLayout(View anchorView, int anchorCorner) {
		return new LinearLayoutBuilder(ActionPathMenu.this, anchorView, anchorCorner);
	}

	public LinearLayoutBuilder beginLinearLayout(int anchorLayoutId) {
		return beginLinearLayout(anchorLayoutId, 0);
	}
	
	public LinearLayoutBuilder beginLinearLayout(int anchorLayoutId, int anchorCorner) {
		View anchorView = LayoutInflater.from(getContext()).inflate(anchorLayoutId, null);
		return beginLinearLayout(anchorView, anchorCorner);
	}
	
	/**
	 * See {@link BaseLayoutBuilder#endLayout()}
	 * @param layoutBuilder builder whose layout gets attached
	 */
	void attachLayout(BaseLayoutBuilder layoutBuilder) {
		// Expects the builder's layout field to have been set by endLayout() just before this
		// call.
		this.currentLayout = layoutBuilder.layout;
		// Attach and prepare
		addChildInternal(currentLayout.getContainer());
		currentLayout.getContainer().setClickable(true);
		requestLayout();
	}
	
	private void addChildInternal(View child) {
		// The flag wraps this single add, so the addView guard lets this one child through and
		// then rejects direct adds again.
		addingChild = true;
		addView(child);
		addingChild = false;
	}
		
}
