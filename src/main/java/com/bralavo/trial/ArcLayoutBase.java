package com.bralavo.trial;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.widget.action.ActionPathMenu.AnimationFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A container holding an anchor (the control) and the item views. The anchor sits where its
 * position's gravity puts it; each item is laid out at the offset the subclass gives from the
 * anchor's centre. A tap on the anchor expands the items out of it or collapses them back; a tap
 * on an item calls its action's listener and collapses the menu.
 */
public abstract class ArcLayoutBase {

	private final ViewGroup container;
	final List<View> itemViews = new ArrayList<View>();
	View anchorView;
	/**
	 * Gravity flags placing the anchor in the container; 0 centres it.
	 */
	int anchorPosition;
	private int animationDuration;
	private AnimationFactory animationFactory;
	private boolean expanded;
	private final Rect anchorRect = new Rect();

	ArcLayoutBase(Context context) {
		container = new ViewGroup(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				measureChildren(widthMeasureSpec, heightMeasureSpec);
				setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
						getDefaultSize(0, heightMeasureSpec));
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				layoutChildren(r - l, b - t);
			}
		};
		// Items fly in from the anchor, which may lie at the container's edge.
		container.setClipChildren(false);
	}

	/**
	 * The offset from the anchor's centre to the centre of item index (of count).
	 */
	abstract Point getItemOffset(int index, int count, View item);

	public ViewGroup getContainer() {
		return container;
	}

	public void addItemView(View itemView, final ActionItem action) {
		itemViews.add(itemView);
		container.addView(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View.OnClickListener listener = action.getListenerAsOnClickListener();
				if (listener != null)
					listener.onClick(view);
				collapse(itemViews.indexOf(view));
			}
		});
	}

	/**
	 * Added after the items, so the anchor is drawn over them.
	 */
	public void setAnchor(View anchorView, int anchorPosition) {
		this.anchorView = anchorView;
		this.anchorPosition = anchorPosition;
		container.addView(anchorView);
		anchorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (expanded)
					collapse(-1);
				else
					expand();
			}
		});
	}

	public void setAnimationDuration(int duration) {
		animationDuration = duration;
	}

	public void setAnimationFactory(AnimationFactory factory) {
		animationFactory = factory;
	}

	private void layoutChildren(int width, int height) {
		Gravity.apply(anchorPosition, anchorView.getMeasuredWidth(), anchorView.getMeasuredHeight(),
				new Rect(0, 0, width, height), anchorRect);
		anchorView.layout(anchorRect.left, anchorRect.top, anchorRect.right, anchorRect.bottom);
		for (int i = 0, count = itemViews.size(); i < count; i++) {
			View item = itemViews.get(i);
			Point offset = getItemOffset(i, count, item);
			int left = anchorRect.centerX() + offset.x - item.getMeasuredWidth() / 2;
			int top = anchorRect.centerY() + offset.y - item.getMeasuredHeight() / 2;
			item.layout(left, top, left + item.getMeasuredWidth(), top + item.getMeasuredHeight());
		}
	}

	private void expand() {
		expanded = true;
		startIndicatorAnimation(true);
		for (int i = 0; i < itemViews.size(); i++) {
			View item = itemViews.get(i);
			Point toAnchor = toAnchor(item);
			item.setVisibility(View.VISIBLE);
			item.startAnimation(animationFactory != null
					? animationFactory.newExpandAnimation(toAnchor.x, toAnchor.y, 0, 0, i, animationDuration)
					: newTranslation(toAnchor.x, toAnchor.y, 0, 0));
		}
	}

	/**
	 * Takes the items back into the anchor; clickedIndex is the item tapped, or -1. An item keeps
	 * its animation while invisible, so it is still drawn until that ends.
	 */
	private void collapse(int clickedIndex) {
		expanded = false;
		startIndicatorAnimation(false);
		for (int i = 0; i < itemViews.size(); i++) {
			View item = itemViews.get(i);
			Point toAnchor = toAnchor(item);
			Animation animation;
			if (animationFactory == null)
				animation = newTranslation(0, 0, toAnchor.x, toAnchor.y);
			else if (clickedIndex >= 0)
				animation = animationFactory.newItemClickedAnimation(i, i == clickedIndex, animationDuration);
			else
				animation = animationFactory.newCollapseAnimation(0, 0, toAnchor.x, toAnchor.y, i, animationDuration);
			item.startAnimation(animation);
			item.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The offset from the item's centre to the anchor's.
	 */
	private Point toAnchor(View item) {
		return new Point(anchorRect.centerX() - (item.getLeft() + item.getRight()) / 2,
				anchorRect.centerY() - (item.getTop() + item.getBottom()) / 2);
	}

	private void startIndicatorAnimation(boolean expand) {
		if (animationFactory != null)
			anchorView.startAnimation(animationFactory.newControlIndicatorAnimation(expand, animationDuration));
	}

	private Animation newTranslation(int fromXDelta, int fromYDelta, int toXDelta, int toYDelta) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(animationDuration);
		return animation;
	}
}
