/*
 * Popup bar that shows each action as an icon-and-caption item inside a container and plays a
 * track animation on that container when it is shown. The constructor finds the container, loads
 * the animation once and swaps in a custom interpolator. prepareContent rebuilds the items after
 * the container's first child, and showAt starts the animation after the base class shows the
 * popup, unless setAnimateTrack(false) was called.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.StubLayoutPopupB;

import java.util.List;

public class QuickActionBar extends StubLayoutPopupB {
	private static final int menuLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_BAR);
	private static final int itemLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.QUICK_ACTION_BAR_ITEM);
	private static final int containerId = DisplayUtils.getIdRes(ResourceIds.Id.CONTAINER);

	private final Animation trackAnimation;
	
	private boolean animateTrack = true;
	
	protected int setupPopup() {
		return menuLayoutId;
	}
	
	ViewGroup itemContainer;
	
	public QuickActionBar(Context context) {
		super(context);
		itemContainer = getContentView().findViewById(containerId);
		trackAnimation = AnimationUtils.loadAnimation(context, 
				DisplayUtils.getAnimResource(ResourceIds.Anim.TRACK));
		trackAnimation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// Map input to the range [-1.1, 0.45]
				float stretched = 1.55f * input - 1.1f;
				// The output climbs from -0.01 at input 0 to a peak of 1.2 near input 0.71, where
				// stretched is 0, and ends at about 0.9975 at input 1, so the motion overshoots
				// and then settles back.
				return 1.2f - stretched * stretched;
			}
		});
		setTitle(null);
	}
	
	public void setAnimateTrack(boolean animate) {
		animateTrack = animate;
	}
	
	@Override
	public void showAt(View parent, int x, int y, boolean absolute) {
		super.showAt(parent, x, y, absolute);
		if (animateTrack)
			itemContainer.startAnimation(trackAnimation);
	}
	
	private View createItemView(String caption, Drawable icon, OnClickListener listener) {
		ViewGroup v = (LinearLayout) inflater.inflate(itemLayoutId, null);
		ImageView iconView = v.findViewById(bodyId);
		TextView titleView = v.findViewById(headerId);
		// A null icon hides the icon view, and a null or empty caption hides the title view, so an
		// item can show just one of the two.
		if (icon != null)
			iconView.setImageDrawable(icon);
		else iconView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(caption))
			titleView.setText(caption);
		else titleView.setVisibility(View.GONE);
		if (listener != null)
			v.setOnClickListener(listener);
		return v;
	}
	
	protected void prepareContent() {
		List<ActionItem> items = this.getActions();
		// The rows of the last show go first; the container's first child stays.
		itemContainer.removeViews(1, itemContainer.getChildCount() - 1);
		// index starts at 1, so the first item lands right after the kept child and the later ones
		// follow in list order.
		for (int i=0, index=1; i<items.size(); i++, index++) {
			String title = items.get(i).getTitle();
			Drawable icon = items.get(i).getIcon();	
			OnClickListener click = items.get(i).getListenerAsOnClickListener();
			// Here the item's own listener runs first and dismissDelayed runs after it.
			if (click != null && isDismissOnClick()){
				final OnClickListener clickFinal = click;
				click = new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickFinal.onClick(v);
						dismissDelayed();
					}
				};
			}
			View view = createItemView(title, icon, click);
			view.setFocusable(true);
			view.setClickable(true);
			itemContainer.addView(view, index);
		}
	}
}
