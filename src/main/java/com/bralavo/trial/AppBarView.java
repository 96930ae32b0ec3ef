/*
 * A horizontal bar that accepts only AppBarActions.ActionView children and remembers the
 * ProgressView and TitleView among them, so showProgress and setTitle can forward to those
 * children; after each draw pass it calls perform() on the action obtained from
 * BralaVoSdk.getSettings().
 */
package com.bralavo.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.widget.appbar.AppBarActions;

public class AppBarView extends LinearLayout
{
	private final Action perfTracker = BralaVoSdk.getSettings();
	private AppBarActions.ProgressView progressView;
	private AppBarActions.TitleView titleView;
	protected final LayoutInflater inflater;
	private static final String invalidChildMessage = StringDecoder.decode(
			 new long[]{-1062188109750181406L, -8061856760088337015L, -4271444743403074919L, 4037748458613473019L, 9007007524935948750L});
	
	public AppBarView(Context context)
	{
		this(context, null);
	}
	
	/**
	 * Orientation is set after the superclass reads the attributes, so the bar is horizontal
	 * whatever the layout XML says.
	 */
	public AppBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		inflater = LayoutInflater.from(context);
	}
	
	/* (Non-Javadoc)
	 * @see android.view.ViewGroup#addView(
	 * android.view.View, int, 
	 * android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(View child, int index,
			ViewGroup.LayoutParams params)
	{
		// The other ViewGroup addView overloads, including those used by layout inflation, end up
		// here, so a non-ActionView child is rejected before it is stored or attached.
		if (!(child instanceof AppBarActions.ActionView)) {
			throw new IllegalArgumentException(invalidChildMessage);
		}
		// If more than one ProgressView or TitleView is added, the last one is kept; a view of
		// both types is kept only as the progress view.
		if (child instanceof AppBarActions.ProgressView) {
			progressView = (AppBarActions.ProgressView) child;
		}else if (child instanceof AppBarActions.TitleView) {
			titleView = (AppBarActions.TitleView) child;
		}
		super.addView(child, index, params);
	}
	
	public void showProgress(final boolean show)
	{
		final AppBarActions.ProgressView progressView = this.progressView;
		if (progressView == null) { 
			return; 
		} 
		progressView.showProgress(this, show);
	}
	
	public void setTitle(final CharSequence title)
	{
		final AppBarActions.TitleView titleView = this.titleView;
		// null leaves the title unchanged and an empty title hides the text. Without a TitleView
		// child the call does nothing.
		if (title != null && titleView != null) { 
			if (TextUtils.isEmpty(title)) { 
				titleView.showText(false); 
			}else { 
				titleView.getTextView().setText(title); 
				titleView.showText(true); 
			} 
		} 
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		perfTracker.perform();
	}
}
