/*
 * Wraps an activity's view hierarchy in a side drawer and exposes the drawer's controls. Builder
 * collects settings, then build() creates a LeftDrawer or RightDrawer by position, applies every
 * setting to it and hands it to the private constructor, which at once reparents the activity's
 * views according to the drawer mode. After that, every public method works through the wrapped
 * ActionDrawerLayout, so ActionDrawer keeps no drawer state beyond the activity and that layout.
 * In content-overlay mode, only the content views present at build time are moved into the drawer.
 */
package com.bralavo.widget.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralavo.trial.ActionDrawerLayout;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.LeftDrawer;
import com.bralavo.trial.MathUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.RightDrawer;

import java.util.ArrayList;
import java.util.List;

public class ActionDrawer {

	/**
	 * Drawer state codes, ordered from 0 for closed to 4 for open, with the dragging and
	 * transition values in between.
	 */
	public static final int STATE_DRAWER_CLOSED = 0x0000;
	public static final int STATE_DRAWER_CLOSING = 0x0001;
	public static final int STATE_DRAWER_DRAGGING = 0x0002;
	public static final int STATE_DRAWER_OPENING = 0x0003;
	public static final int STATE_DRAWER_OPEN = 0x0004;
	
	/**
	 * Read in the builder: LEFT builds a LeftDrawer and anything else builds a RightDrawer.
	 */
	public enum DrawerPosition {
		LEFT, RIGHT
	}

	/**
	 * Decides how the constructor reparents views: CONTENT_OVERLAY moves the children of the
	 * activity's content view, and WINDOW_OVERLAY moves the decor view's whole first child.
	 */
	public enum DrawerMode {
		CONTENT_OVERLAY, WINDOW_OVERLAY
	}

	public interface Callback {
		public boolean onPrepareDrawerView(View drawerView);
		public View onCreateDrawerView();
	}
	
	public interface OnDrawerStateChangeListener {
		public void onDrawerStateChange(int oldState, int newState);
	}
	
	public interface OnDrawingListener {
		public boolean onDrawerDrawing(Canvas canvas, float drawerOpenness);
		public boolean onContentDrawing(Canvas canvas, float drawerOpenness);
		public boolean onArrowDrawing(Canvas canvas, float drawerOpenness, Rect src, Paint paint);
	}
	
	/**
	 * This is a builder for creating a drawer of a specific type
	 * with common elements drawn (i.e. shadow, arrow).
	 *
	 */
	public static class Builder {
		/**
		 * Looked up once when the class loads and given to every drawer that build() creates, so
		 * all of those drawers share one view id.
		 */
		private static final int drawerId 
			= DisplayUtils.getIdRes(ResourceIds.Id.DRAWER);

		private final Activity activity;
		private DrawerMode drawerMode = ActionDrawerLayout.DEFAULT_DRAWER_MODE;
		private DrawerPosition drawerPosition = ActionDrawerLayout.DEFAULT_DRAWER_POSITION;
		private Bitmap arrowBitmap;
		private Drawable shadowDrawable;
		private boolean shadowEnabled = true;
		private int shadowWidth = ActionDrawerLayout.DEFAULT_DROP_SHADOW_WIDTH;
		private float drawerWidth = 0.8f;
		private boolean bezelSwipeEnabled = true;
		private int bezelSwipeWidth = ActionDrawerLayout.DEFAULT_BEZEL_WIDTH;
		private final Callback callback;
		/**
		 * Goes to the drawer's constructor rather than to a setter, so its value is fixed once
		 * build() runs.
		 */
		private boolean drawerOnTop = false;
		
		public Builder(Activity activity, Callback callback) {
			this.activity = activity;
			this.callback = callback;
		}
		
		public Builder setDrawerMode(DrawerMode mode) {
			drawerMode = mode;
			return this;
		}
		public Builder setDrawerPosition(DrawerPosition position) {
			drawerPosition = position;
			return this;
		}
		public Builder setArrowBitmap(Bitmap bitmap) {
			arrowBitmap = bitmap;
			return this;
		}
		/**
		 * Resolves the resource through the activity's Resources and then stores the result
		 * exactly as the Drawable overload does.
		 */
		public Builder setShadowDrawable(int resId) {
			return setShadowDrawable(activity
					.getResources().getDrawable(resId));
		}
		public Builder setShadowDrawable(Drawable d) {
			shadowDrawable = d;
			return this;
		}
		public Builder setShadowEnabled(boolean enabled) {
			shadowEnabled = enabled;
			return this;
		}
		public Builder setShadowWidth(int widthPx) {
			shadowWidth = widthPx;
			return this;
		}
		public Builder setDrawerWidth(float fraction) {
			drawerWidth = fraction;
			return this;
		}		
		public Builder setBezelSwipeEnabled(boolean enabled) {
			bezelSwipeEnabled = enabled;
			return this;
		}
		/**
		 * Set the edge sensitive area in pixels (bezel).
		 * @param widthPx - bezel area in pixels
		 */
		public Builder setBezelSwipeWidth(int widthPx) {
			bezelSwipeWidth = widthPx;
			return this;
		}
		public Builder setDrawerOnTop(boolean onTop) {
			drawerOnTop = onTop;
			return this;
		}
		
		/**
		 * Every call makes a fresh layout and a fresh ActionDrawer, and the activity's views are
		 * reparented right away.
		 */
		public ActionDrawer build() {
			/* Drawer creation */
			final ActionDrawerLayout drawer;
			// Anything but LEFT, including null, takes the RightDrawer branch.
			if (drawerPosition == DrawerPosition.LEFT) {
				drawer = new LeftDrawer(activity, callback, drawerOnTop);
			} else {
				drawer = new RightDrawer(activity, callback, drawerOnTop);
			}
			/* Setup */
			drawer.setId(drawerId);
			drawer.setDrawerMode(drawerMode);
			drawer.setArrowBitmap(arrowBitmap);
			drawer.setDropShadowDrawable(shadowDrawable);
			drawer.setDropShadowEnabled(shadowEnabled);
			drawer.setDropShadowWidth(shadowWidth);
			drawer.setDrawerWidth(drawerWidth);
			drawer.setBezelSwipeEnabled(bezelSwipeEnabled);
			drawer.setBezelSwipeWidth(bezelSwipeWidth);
			return new ActionDrawer(activity, drawer);
		}

	}
	
	private final Activity activity;
	private ActionDrawerLayout drawer;

	/**
	 * Reparenting happens here, so a built ActionDrawer is already live in the activity's
	 * hierarchy.
	 */
	private ActionDrawer(Activity activity, ActionDrawerLayout drawer) {
		this.activity = activity;
		this.drawer = drawer;
		applyDrawerMode();
	}
	
	/* Helper to apply mode on activity */
	private void applyDrawerMode() {
		switch(drawer.getDrawerMode()) {
		case CONTENT_OVERLAY : wrapContentInDrawer(); break;
		case WINDOW_OVERLAY : wrapWindowInDrawer(); break;
		}
	}
	
	/**
	 * Moves the content view's children into the drawer's content container, then puts the drawer
	 * in as the content view's only child.
	 */
	private void wrapContentInDrawer() {
		ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
		List<View> children = null;
		/* Move children out */
		if (content.getChildCount() > 0) {
			children = new ArrayList<View>(1);
			// Always takes index 0 while len keeps the original count, so children come out in
			// order: with A, B and C the list holds A, B, C and the content view ends up empty.
			for (int i=0, len=content.getChildCount(); i<len; i++) {
				View child = content.getChildAt(0);
				content.removeView(child);
				children.add(child);
			}
		}
		
		/* Move children in to drawer */
		drawer.getContentContainer().removeAllViews();
		// children is null only when the content view had nothing to move; the container was
		// cleared just above, so it then stays empty.
		if (children != null) {
			for (View child : children) {
				drawer.getContentContainer().addView(child);
			}
		}
		
		/* Swap ids, so that the drawer's content container 
		 * takes over the content id.
		 */
		content.setId(View.NO_ID);
		// The old content view gives up the id first, because findViewById checks a view before
		// its descendants; if the outer view kept the id, lookups of ID_ANDROID_CONTENT would land
		// on it instead of on the container.
		drawer.getContentContainer().setId(Window.ID_ANDROID_CONTENT);
		
		/* Re-add drawer */
		content.removeAllViews();
		// The drawer fills the old content view and is its only child.
		content.addView(drawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * Replaces everything under the decor view with the drawer, then moves the decor view's former
	 * first child into the drawer's content container with its own layout params.
	 */
	private void wrapWindowInDrawer() {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup firstChild = (ViewGroup) decorView.getChildAt(0);
		// The child has to leave the decor view before it can be added elsewhere, since a view
		// that already has a parent can't be added to another; removeAllViews also drops any other
		// decor children.
		decorView.removeAllViews();
		decorView.addView(drawer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		drawer.getContentContainer()
			.addView(firstChild, firstChild.getLayoutParams());
	}
	
	/* Drawer callbacks */
	
	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		drawer.setOnDrawerStateChangeListener(listener);
	}
	public OnDrawerStateChangeListener getOnDrawerStateChangeListener() {
		return drawer.getOnDrawerStateChangeListener();
	}
	
	public void setOnDrawingListener(OnDrawingListener listener) {
		drawer.setOnDrawingListener(listener);
	}
	public OnDrawingListener getOnDrawingListener () {
		return drawer.getOnDrawingListener();
	}
	
	public DrawerMode getDrawerMode() {
		return drawer.getDrawerMode();
	}

	public DrawerPosition getDrawerPosition() {
		// Derived from the layout's class rather than stored; build() makes a LeftDrawer only for
		// LEFT, so this matches the builder's setting, except that a null position reads back as
		// RIGHT.
		return drawer instanceof LeftDrawer
				? DrawerPosition.LEFT : DrawerPosition.RIGHT;
	}
	
	public void openDrawer(boolean animation) {
		drawer.openDrawer(animation);
	}
	
	public void openDrawer() {
		openDrawer(true);
	}
	
	public void closeDrawer(boolean animation) {
		drawer.closeDrawerAnimated(animation);
	}
	
	public void closeDrawer() {
		closeDrawer(true);
	}
	
	public void setDrawerEnabled(boolean enabled) {
		drawer.setDrawerEnabled(enabled);
	}
	
	public boolean getDrawerEnabled() {
		return drawer.getDrawerEnabled();
	}
		
	public void toggleDrawer(boolean animation) {
		drawer.toggleDrawer(animation);
	}
	
	public void toggleDrawer() {
		toggleDrawer(true);
	}
	
	/* Anchor for arrow */
	public void setArrowAnchor(View anchor) {
		drawer.setArrowAnchor(anchor);
	}
	
	/* State of drawer */
	
	public boolean isDrawerVisible() {
		return drawer.isDrawerOpen();
	}
	
	public int getDrawerState() {
		return drawer.getDrawerState();
	}
	
	/* Theming methods */
	
	public void setContentBackground(int bgResId) {
		drawer.getContentContainer().setBackgroundResource(bgResId);
	}
	public void setContentBackground(Drawable bg) {
		drawer.getContentContainer().setBackgroundDrawable(bg);
	}
	
	public void setDrawerBackground(int bgResId) {
		drawer.getDrawerContainer().setBackgroundResource(bgResId);
	}
	public void setDrawerBackground(Drawable bg) {
		drawer.getDrawerContainer().setBackgroundDrawable(bg);
	}
	
	/* Behavior */
	
	public void setDisableContentWhenDrawerVisible(boolean contentDisabled, boolean contentOverlay) {
		drawer.setContentDisabledFlags(contentDisabled, contentOverlay);
	}
		
	public void setDrawerFadeEnabled(boolean enabled) {
		drawer.setDrawerFadeEnabled(enabled);
	}
	
	public void setParallaxEnabled(boolean enabled) {
		drawer.setParallaxEnabled(enabled);
	}
	
	public boolean getParallaxEnabled() {
		return drawer.isParallaxEnabled();
	}
	
	/**
	 * Set the parallax factor
	 * @param factor - parallax multiplier, clamped to the range [0,1]
	 */
	public void setParallaxFactor(float factor) {
		// For example, 1.5 is passed on as 1 and -0.2 as 0.
		drawer.setParallaxFactor(MathUtils.clamp(factor, 0, 1));
	}
	
	public float getParallaxFactor() {
		return drawer.getParallaxFactor();
	}
	
	public boolean getDrawerFadeEnabled() {
		return drawer.getDrawerFadeEnabled();
	}
	
	public void setContentSlideEnabled(boolean enabled) {
		drawer.setContentSlideEnabled(enabled);
	}
	
	/* (mimic android Activity) */
	
	public Parcelable onSaveInstanceState() {
		return drawer.onSaveInstanceState();
	}
	
	public void onRestoreInstanceState(Parcelable state) {
		drawer.onRestoreInstanceState(state);
	}
	
	public ViewGroup getContainer() {
		// Returns the drawer layout itself, which in both modes sits where the activity's views
		// used to be.
		return drawer;
	}
	
}
