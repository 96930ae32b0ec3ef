/*
 * Declares the contracts for wheel-style selectors. A base wheel view carries selection, scroll
 * and item-selected callbacks. A spinner variant is driven by a WheelAdapterInterface and adds
 * static side views and frame and face colors. A carousel variant is driven by a SpinnerAdapter
 * and adds item clicks, and a container sets the casing drawable. Listeners receive the wheel
 * typed as WheelViewInterface, so one listener can serve any variant.
 */
package com.bralavo.interfaces;

public class WheelInterfaces
{
	private WheelInterfaces()
	{
		
	}
	
	public static class Views
	{
		private Views()
		{
			
		}
		
		public static interface WheelViewInterface
		{
			public void setCallbackDuringFling(boolean allowed);
			
			public void setOnWheelItemSelectedListener(Listeners.OnWheelItemSelectedListener listener);
			public Listeners.OnWheelItemSelectedListener getOnWheelItemSelectedListener();
			public void setOnWheelScrollListener(Listeners.OnWheelScrollListener listener);
			public Listeners.OnWheelScrollListener getOnWheelScrollListener();
			
			public void setSelection(int position);
			public void setSelection(int position, boolean animate);
			/**
			 * The overloads move the selection immediately, with an animate flag, or over the
			 * given duration.
			 */
			public void setSelection(int position, int duration);
			public int getSelection();
			public android.view.View getSelectedView();
			
			public void setInterpolator(android.view.animation.Interpolator interpolator);
			
			/**
			 * Returns the wheel as a plain View so it can be placed in layouts without a cast.
			 */
			public android.view.View asView();
		}
		
		public static interface WheelSpinnerInterface extends WheelViewInterface
		{
			public Adapters.WheelAdapterInterface getAdapter();
			public void setAdapter(Adapters.WheelAdapterInterface adapter);
			
			public void setLeftStaticView(android.view.View leftStaticView);
			public void setRightStaticView(android.view.View rightStaticView);
			public android.view.View getLeftStaticView();
			public android.view.View getRightStaticView();

			public void setVisibleItems(int visibleItemCount);

			public void setFrameColor(int color);
			public int getFrameColor();
			public void setFaceColor(int color);
			public int getFaceColor();
			public void setColors(int frameColor, int faceColor);
		}
		
		public static interface WheelCarouselInterface extends WheelViewInterface
		{
			public android.widget.SpinnerAdapter getAdapter();
			public void setAdapter(android.widget.SpinnerAdapter adapter);
			
			public Listeners.OnWheelItemClickListener getOnWheelItemClickListener();
			public void setOnWheelItemClickListener(Listeners.OnWheelItemClickListener listener);
			
			public void setCallbackOnUnselectedItemClick(boolean allowed);
		}

		public static interface WheelContainerInterface
		{
			public void setCasingDrawable(int resourceId);
			public void setCasingDrawable(android.graphics.drawable.Drawable drawable);
		}
	}
	
	public static class Listeners
	{
		private Listeners()
		{
			
		}
		
		public static interface OnWheelItemSelectedListener
		{
			/**
			 * Uses the same parameters as AdapterView item callbacks, with the wheel typed as the
			 * interface rather than as a view class.
			 */
			public void onItemSelected(Views.WheelViewInterface wheelView, android.view.View childView, int position, long id);
		}
		
		public static interface OnWheelItemClickListener
		{
			public void onItemClick(Views.WheelViewInterface wheelView, android.view.View childView, int position, long id);
		}
		
		public static interface OnWheelScrollListener
		{
			public void onScrollStarted(Views.WheelViewInterface wheelView);
			public void onScrolling(Views.WheelViewInterface wheelView, float scrollOffset);
			public void onScrollFinished(Views.WheelViewInterface wheelView);
		}
	}
	
	public static class Adapters
	{
		private Adapters()
		{
			
		}
		
		public static interface WheelAdapterInterface extends android.widget.Adapter
		{
			/**
			 * Lets a wheel ask its adapter whether the items wrap from the last back to the first.
			 */
			public boolean isCyclical();
		}
		
		public static abstract class BaseWheelAdapter extends android.widget.BaseAdapter implements WheelAdapterInterface
		{
			@Override
			public boolean isCyclical()
			{
				// Defaults to a bounded list; an adapter overrides this to return true to opt in.
				return false;
			}
		}
	}
}
