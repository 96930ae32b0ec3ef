/*
 * Contracts and adapters for a gallery that scrolls without end. AdapterLooper wraps a finite
 * SpinnerAdapter: it reports a huge item count and maps every index back to a real position with
 * modulo before it calls the inner adapter. It also relays the inner adapter's change and
 * invalidation events, so views bound to the looper refresh when the real data changes. Image
 * download callbacks reach the inner adapter only when it also implements UrlImageAdapter.
 * WallAdapterLooper changes only the start position, dividing the count by a repeat count first.
 */
package com.bralavo.interfaces;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.widget.adapters.UrlImageAdapter;

public class GalleryFlowInterfaces
{
	private GalleryFlowInterfaces()
	{
		
	}
	
	public static interface GalleryFlowViewInterface
	{
		public android.view.View getSelectedWrappedView();
		public void setScrollingEnabled(boolean enabled);
		public void setMaxFlingVelocity(float velocity);
		
		public UrlImageCache getImageCache();
		public void setImageCache(UrlImageCache imageCache);
	}
	
	public static class Wall
	{
		private Wall()
		{
			
		}
		
		public static interface OnCellClickListener
		{
			public void onCellClick(android.widget.AdapterView<?> adapterView, android.view.View childView, int position, long id);
		}
	}
	
	public static class Adapters
	{
		private Adapters()
		{
			
		}
		
		/**
		 * Presents the inner adapter as an endless list by reporting Integer.MAX_VALUE items, none
		 * while the inner adapter is empty, and mapping each index back with modulo.
		 */
		public static class AdapterLooper extends BaseAdapter implements UrlImageAdapter
		{
			/**
			 * Set once in the constructor; it cannot be null, because the constructor registers an
			 * observer on it straight away.
			 */
			private SpinnerAdapter innerAdapter;

			public AdapterLooper(SpinnerAdapter innerAdapter)
			{
				this.innerAdapter = innerAdapter;
				// Without this relay, a change in the inner data would never reach the observers
				// of the looper, and a bound view would keep showing stale items.
				innerAdapter.registerDataSetObserver(new DataSetObserver()
				{
					@Override
					public void onChanged()
					{
						notifyDataSetChanged();
					}
					
					@Override
					public void onInvalidated()
					{
						notifyDataSetInvalidated();
					}
				});
			}

			@Override
			public int getCount()
			{
				return innerAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
			}
			
			public SpinnerAdapter getInnerAdapter()
			{
				return innerAdapter;
			}

			/**
			 * This is the real item count. The index modulos below divide by it; while it is zero,
			 * getCount reports no items, so no index is asked for.
			 */
			public int getInnerCount()
			{
				return innerAdapter.getCount();
			}
			
			/**
			 * Starts near the middle so the user can scroll far either way, rounded down to a
			 * multiple of the real count so the start shows inner position 0. Example with 5
			 * items: 2147483647 / 2 = 1073741823, and 1073741823 % 5 = 3, giving 1073741820. When
			 * the inner adapter is empty the count is 0 and Math.max(1, ...) avoids a division by
			 * zero, so the result is 0.
			 */
			public int getCenterPosition()
			{
				int centerPosition = getCount() / 2;
				centerPosition = centerPosition - centerPosition % Math.max(1, getInnerCount());
				return centerPosition;
			}

			/**
			 * Example with 5 real items: index 12 gives 12 % 5 = 2.
			 */
			public int getInnerPosition(int index)
			{
				return index % getInnerCount();
			}

			@Override
			public Object getItem(int index)
			{
				return innerAdapter.getItem(getInnerPosition(index));
			}

			@Override
			public long getItemId(int index)
			{
				return innerAdapter.getItemId(getInnerPosition(index));
			}

			@Override
			public int getViewTypeCount()
			{
				return innerAdapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int index)
			{
				return innerAdapter.getItemViewType(getInnerPosition(index));
			}

			@Override
			public boolean isEmpty()
			{
				return innerAdapter.isEmpty();
			}

			@Override
			public View getView(int index, View view, ViewGroup parent)
			{
				return innerAdapter.getView(getInnerPosition(index), view, parent);
			}
			
			/**
			 * The image callbacks below translate the index in the same way, so the inner adapter
			 * always sees real positions; if the inner adapter is not a UrlImageAdapter, each of
			 * them does nothing.
			 */
			@Override
			public void downloadUrlImages(int index, View view, Request request)
			{
				if(innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter)innerAdapter).downloadUrlImages(getInnerPosition(index), view, request);
			}

			@Override
			public void onImageReady(int index, View view, String url, int imageIndex, Bitmap bitmap)
			{
				if(innerAdapter instanceof UrlImageAdapter)
				{
					index = getInnerPosition(index);
					((UrlImageAdapter)innerAdapter).onImageReady(index, view, url, imageIndex, bitmap);
				}
			}

			@Override
			public void onWaitingForImage(int index, View view, String url, int imageIndex)
			{
				if(innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter)innerAdapter).onWaitingForImage(getInnerPosition(index), view, url, imageIndex);
			}

			@Override
			public void onImageFail(int index, View view, String url, int imageIndex, Exception exception)
			{
				if(innerAdapter instanceof UrlImageAdapter)
					((UrlImageAdapter)innerAdapter).onImageFail(getInnerPosition(index), view, url, imageIndex, exception);
			}
		}
		
		public static class WallAdapterLooper extends AdapterLooper
		{
			private int repeatCount;
			
			/**
			 * repeatCount must not be zero, because getCenterPosition divides by it.
			 */
			public WallAdapterLooper(SpinnerAdapter adapter, int repeatCount)
			{
				super(adapter);
				this.repeatCount = repeatCount;
			}
			
			@Override
			public int getCenterPosition()
			{
				// The count is divided by the repeat count before halving. Example with
				// repeatCount 3 and 5 items: 2147483647 / 3 = 715827882, and half of that is
				// 357913941; 357913941 % 5 = 1, giving 357913940, which again maps to inner
				// position 0.
				int centerPosition = getCount() / repeatCount / 2;
				centerPosition = centerPosition - centerPosition % Math.max(1, getInnerCount());
				return centerPosition;
			}
		}
	}
}
