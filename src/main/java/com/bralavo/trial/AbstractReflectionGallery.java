/*
 * Extends the platform Gallery so that each item from the adapter is shown inside a
 * ReflectionLayout, and a subclass's transformChild supplies its matrix. setAdapter installs a
 * GalleryAdapterWrapper. Its getView takes layouts from a ViewRecycler keyed by the wrapped
 * adapter's view type and position, fills them through the wrapped adapter or, for a
 * UrlImageAdapter, through the image cache manager, and records them as active. Detached children
 * move to the recycler's scrap, and scrapped views come back to onMovedToScrapHeap for image
 * recycling. Item listeners are wrapped so callers receive the inner view, and scrolling can be
 * disabled or fling speed capped.
 */
package com.bralavo.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.interfaces.GalleryFlowInterfaces;
import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.widget.adapters.UrlImageAdapter;
import com.bralavo.widget.layouts.ReflectionLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReflectionGallery extends Gallery implements
		AbsListView.RecyclerListener,
		GalleryFlowInterfaces.GalleryFlowViewInterface {

	/**
	 * Action fetched once at construction; dispatchDraw runs it before every pass that draws the
	 * children.
	 */
	private final Action clock = BralaVoSdk.getSettings();
	/**
	 * Created in the constructor with the listener from createImageCacheListener, so image load
	 * callbacks reach the current UrlImageAdapter; it is final, so a later reattach reuses this
	 * same instance.
	 */
	private final UrlImageAdapterWrapper imageCacheManager;
	/**
	 * Created on the first setAdapter and reused afterwards, so later adapters only replace the
	 * adapter held inside it.
	 */
	private GalleryAdapterWrapper adapterWrapper;
	/**
	 * Built lazily by initViewRecycler and set to null on detach, after which getView builds a new
	 * one the next time it has no convertView.
	 */
	private ViewRecycler viewRecycler;

	/** Flag to determine if we are currently working to detach a view. */
	private boolean detachingView = false;

	/** Used for temp storage where views are detached. */
	protected final List<View> childViews = new ArrayList<View>();

	// / GalleryFlow fields

	/**
	 * Graphics Camera used for transforming the matrix of child views
	 */
	protected Camera camera = new Camera();
	/**
	 * The center of the Gallery, used to reference the relative position of
	 * views.
	 */
	protected int galleryCenter;

	/**
	 * Stored as given with no range check; subclasses read them through getEffectType and
	 * getEffectStrength.
	 */
	private int effectType;
	private float effectStrength;

	/**
	 * This and the three reflection fields below are copied into a ReflectionLayout only when
	 * getView creates one, so changing them later leaves existing layouts as they were.
	 */
	private boolean reflected;

	private int floorGap;

	private float reflectionStrength;

	private float reflectionHeightFactor;

	/**
	 * Zero or less means no cap; a positive value limits the horizontal fling velocity passed on
	 * by onFling.
	 */
	private float maxFlingVelocity;

	// -- events
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Like itemClickListener, these hold the caller's listeners, which the wrappers registered
	 * with the superclass read when an event fires.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;

	/**
	 * When true, scroll and fling gestures are consumed without moving the items, and onDown
	 * accepts only touches on the selected item.
	 */
	private boolean scrollingDisabled;

	public AbstractReflectionGallery(Context ctx) {
		this(ctx, null);
	}

	public AbstractReflectionGallery(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, android.R.attr.galleryStyle);
	}

	public AbstractReflectionGallery(Context ctx, AttributeSet attrs,
			int defStyle) {
		super(ctx, attrs, defStyle);
		// Without this the framework never asks getChildStaticTransformation for a matrix, so
		// transformChild would not run.
		setStaticTransformationsEnabled(true);
		// Zero leaves flings uncapped until setMaxFlingVelocity is called.
		maxFlingVelocity = 0;
		imageCacheManager = new UrlImageAdapterWrapper(
				createImageCacheListener());
		applyStyleAttributes(ctx, attrs, defStyle);
	}

	/**
	 * Reads the effect and reflection settings through the cached ListAttrs mapping and passes
	 * each through its setter, so strength and height factor are clamped to 0..1. The TypedArray
	 * is recycled at the end and must not be used after that.
	 */
	public void applyStyleAttributes(Context ctx, AttributeSet attrs,
			int defStyle) {
		ListAttrs attrNames = AttributeMapCache.getInstance(ListAttrs.class);
		final TypedArray a = ctx.obtainStyledAttributes(attrs,
				attrNames.getAttributeIds(), defStyle, 0);
		setEffectType(attrNames.getEffectType(a));
		setEffectStrength(attrNames.getEffectStrength(a));
		setReflected(attrNames.isReflected(a));
		setFloorGap(attrNames.getFloorGap(a));
		setReflectionStrength(attrNames.getReflectionStrength(a));
		setReflectionHeightFactor(attrNames.getReflectionHeightFactor(a));
		a.recycle();
	}

	/**
	 * Horizontal midpoint of the content area: with width 500, left padding 20 and right padding
	 * 40 it gives (500 - 20 - 40) / 2 + 20 = 240.
	 */
	private int getCenterOfGalleryFlow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}



	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
		// Clears earlier state and switches to a matrix-only transformation before the subclass
		// fills it. The cast relies on children being the ReflectionLayouts that getView returns,
		// and returning true makes the framework apply the result.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		transformChild((ReflectionLayout) child, t);
		return true;
	}

	/**
	 * Stores the caller's listener and registers a wrapper that unwraps WrapperViewInterface views
	 * before calling it; a null listener clears the superclass listener instead.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		OnItemClickListener wrapped = null;
		if (listener != null) {
			wrapped = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final View wrappedView;
					if (view instanceof WrapperViewInterface) {
						wrappedView = ((WrapperViewInterface) view)
								.getWrappedView();
					} else {
						wrappedView = view;
					}
					itemClickListener.onItemClick(parent, wrappedView, position, id);
				}
			};
		}
		super.setOnItemClickListener(wrapped);
	}

	/**
	 * Same unwrapping as for item clicks; the caller's return value is passed back to the
	 * superclass.
	 */
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
		OnItemLongClickListener wrapped = null;
		if (listener != null) {
			wrapped = new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					final View wrappedView;
					if (view instanceof WrapperViewInterface) {
						wrappedView = ((WrapperViewInterface) view)
								.getWrappedView();
					} else {
						wrappedView = view;
					}
					return itemLongClickListener.onItemLongClick(parent,
							wrappedView, position, id);
				}
			};
		}
		super.setOnItemLongClickListener(wrapped);
	}

	/**
	 * Unwraps the selected view the same way; onNothingSelected is passed through unchanged.
	 */
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
		OnItemSelectedListener wrapped = null;
		if (listener != null) {
			wrapped = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					final View wrappedView;
					if (view instanceof WrapperViewInterface) {
						wrappedView = ((WrapperViewInterface) view)
								.getWrappedView();
					} else {
						wrappedView = view;
					}
					itemSelectedListener.onItemSelected(parent, wrappedView,
							position, id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					itemSelectedListener.onNothingSelected(parent);
				}
			};
		}
		super.setOnItemSelectedListener(wrapped);
	}

	/**
	 * Draws the selected child and the ones after it in reverse order so the
	 * selected child ends up on top.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Example with 5 children and the selected one at index 2: draw steps 0 and 1 are answered
		// by the superclass, and steps 2, 3 and 4 map to children 4, 3 and 2, so the selected
		// child is drawn last. If the selected view is not a child, the order is left as is.
		int selectedIndex = indexOfChild(getSelectedView());
		int topIndex = -1;
		if (selectedIndex < 0) {
			return i;
		} else {
			topIndex = childCount - 1;
			if (i >= selectedIndex) {
				return topIndex - (i - selectedIndex);
			} else {
				return super.getChildDrawingOrder(childCount, i);
			}
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Later calls keep the same wrapper and only replace the adapter held inside it, then hand
		// that wrapper to the superclass again.
		GalleryAdapterWrapper wrapper;
		if (adapterWrapper == null) {
			adapterWrapper = wrapper = new GalleryAdapterWrapper(adapter);
		} else {
			adapterWrapper.setWrappedAdapter(adapter); // this will take care of
													// initializing the
													// viewRecycler
			wrapper = adapterWrapper;
		}
		super.setAdapter(wrapper);
	}

	/**
	 * @return the raw adapter used by this Gallery which makes calls to
	 *         getView.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public SpinnerAdapter getAdapter() {
		// Callers get back the adapter they set, not the GalleryAdapterWrapper; before the first
		// setAdapter the superclass value is returned.
		if (adapterWrapper != null) {
			return adapterWrapper.getWrappedAdapter();
		} else {
			return super.getAdapter();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// clear the view recycler when we are no longer showing up.
		if (viewRecycler != null) {
			viewRecycler.clearAll();
			// Dropping the recycler means getView builds a fresh one, sized from the wrapped
			// adapter, the next time it needs one.
			viewRecycler = null;
		}
		if (adapterWrapper != null) {
			adapterWrapper.unregisterObserver();
		}
		if (imageCacheManager != null) {
			imageCacheManager.clear();
		}
	}

	@Override
	protected void detachViewFromParent(final View child) {
		// After the superclass detaches the child, the recycler moves it from active to scrap if
		// it was tracked, and reports it to the listener once it has no parent.
		super.detachViewFromParent(child);
		if (viewRecycler != null) {
			viewRecycler.addToScrap(child);
		}
	}

	@Override
	public void detachViewsFromParent(int start, int count) {
		final int childCount = getChildCount();
		if (childCount == 0 || viewRecycler == null) {
			super.detachViewsFromParent(start, count);
			return;
		}
		// Children are collected before the superclass call, because afterwards they are no longer
		// at these indices. max stops at the child count: start 3 and count 5 with 6 children
		// collects indices 3, 4 and 5.
		final int max = Math.min(childCount, start + count);

		// childViews is shared scratch storage, so it is emptied before each use.
		childViews.clear();

		for (int i = start; i < max; i++) {
			childViews.add(getChildAt(i));
		}

		super.detachViewsFromParent(start, count);
		if (viewRecycler != null) {
			for (int i = 0, size = childViews.size(); i < size; i++) {
				viewRecycler.addToScrap(childViews.get(i));
			}
		}
	}

	/**
	 * Removes a detached view on behalf of this class; other calls to
	 * removeDetachedView(View, boolean) are ignored.
	 */
	private void removeDetachedViewSafely(View view, boolean animate) {
		// The flag is true only for the length of this call; removeDetachedView ignores requests
		// while it is false.
		detachingView = true;
		removeDetachedView(view, animate);
		detachingView = false;
	}

	/**
	 * Only removes the view when called through
	 * removeDetachedViewSafely(View, boolean).
	 */
	@Override
	public void removeDetachedView(View child, boolean animate) {
		// Requests arriving while the flag is false are dropped, so detached views are removed
		// only when the recycler clears its arrays.
		if (detachingView) {
			super.removeDetachedView(child, animate);
		}
	}

	@Override
	public View getChildAt(int index) {
		// Indices outside 0..childCount-1 return null instead of being passed to the superclass.
		if (index >= 0 && index < getChildCount()) {
			return super.getChildAt(index);
		} else {
			return null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The center is recomputed from the width and paddings before the superclass handles the
		// new size, and is kept in a protected field for subclasses.
		galleryCenter = getCenterOfGalleryFlow();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Applies the gallery effect to the transformation of the given child.
	 */
	public abstract void transformChild(ReflectionLayout child, Transformation t);

	/**
	 * Retrieve the cache used by this gallery to load images asynchronously.
	 */
	public UrlImageCache getImageCache() {
		// The getter and the setter both go through the image cache manager's loader rather than
		// holding a cache in this class.
		return imageCacheManager.getLoader().getCache();
	}

	/**
	 * Sets the cache used by this gallery to load images asynchronously.
	 */
	public void setImageCache(UrlImageCache toUse) {
		imageCacheManager.getLoader().setCache(toUse);
	}

	/**
	 * @param reflected
	 *            the reflected to set
	 */
	public void setReflected(boolean reflected) {
		this.reflected = reflected;
	}

	public boolean isReflected() {
		return reflected;
	}

	/**
	 * @param floorGap
	 *            the floorGap to set
	 */
	public void setFloorGap(final int floorGap) {
		this.floorGap = floorGap;
	}

	/**
	 * @return the floorGap
	 */
	public int getFloorGap() {
		return floorGap;
	}

	/**
	 * @param strength
	 *            the reflectionStrength to set
	 */
	public void setReflectionStrength(float strength) {
		// Values outside 0..1 are clamped, so 1.5 is stored as 1 and -0.2 as 0; only layouts
		// created afterwards pick up the new value.
		reflectionStrength = MathUtils.clamp(strength, 0f, 1f);
	}

	/**
	 * @return the reflectionStrength
	 */
	public float getReflectionStrength() {
		return reflectionStrength;
	}

	/**
	 * @param reflectionHeightFactor
	 *            the reflectionHeightFactor to set
	 */
	public void setReflectionHeightFactor(float reflectionHeightFactor) {
		// Clamped to 0..1 like the reflection strength.
		this.reflectionHeightFactor = MathUtils.clamp(reflectionHeightFactor, 0f, 1f);
	}

	/**
	 * @return the reflectionHeightFactor
	 */
	public float getReflectionHeightFactor() {
		return reflectionHeightFactor;
	}

	public int getEffectType() {
		return effectType;
	}

	public void setEffectType(int type) {
		this.effectType = type;
	}

	/**
	 * Unlike the reflection values, the effect strength is stored without clamping.
	 */
	public void setEffectStrength(float strength) {
		this.effectStrength = strength;
	}

	public float getEffectStrength() {
		return effectStrength;
	}

	/**
	 * A positive value caps flings to that speed in either direction; zero or a negative value
	 * removes the cap.
	 */
	public void setMaxFlingVelocity(float velocity) {
		this.maxFlingVelocity = velocity;
	}

	/**
	 * The view you see within the gallery is usually wrapped in a
	 * {@link WrapperViewInterface}. Getting the selected view would include the
	 * wrapper around it, so this method will actually return the view you are
	 * interested in.
	 * 
	 * @return the view currently selected in the gallery.
	 */
	public View getSelectedWrappedView() {
		// When nothing is selected this is null, and so is the result, because the instanceof test
		// fails on null.
		final View v = getSelectedView();
		final View wrapped;
		if (v instanceof WrapperViewInterface) {
			wrapped = ((WrapperViewInterface) v).getWrappedView();
		} else {
			wrapped = v;
		}
		return wrapped;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Returning true marks the gesture as handled, so the superclass never moves the items.
		if (scrollingDisabled) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (scrollingDisabled) {
			return true;
		}
		// Only the horizontal component is limited: with a cap of 2000, velocities of 3500 and
		// -3500 become 2000 and -2000, while 1500 passes through.
		float velocity = velocityX;
		if (maxFlingVelocity > 0) {
			velocity = MathUtils.clamp(velocity, -maxFlingVelocity,
					maxFlingVelocity);
		}
		return super.onFling(e1, e2, velocity, velocityY);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (scrollingDisabled) {
			// With scrolling off, a touch down on any item other than the selected one, or outside
			// every item, returns false without reaching the superclass.
			int position = pointToPosition((int) e.getX(), (int) e.getY());
			if (position != this.getSelectedItemPosition()) {
				return false;
			}
		}
		return super.onDown(e);
	}

	/**
	 * Disable or Enable scrolling in the gallery.
	 */
	public void setScrollingEnabled(boolean flag) {
		scrollingDisabled = !flag;
	}

	// -------------View Recycler

	private void initViewRecycler(int viewTypeCount) {
		// An existing recycler is kept and resized, which clears its tracked views first. The
		// gallery registers itself as the listener each time, so scrapped views reach
		// onMovedToScrapHeap.
		if (viewRecycler == null) {
			viewRecycler = new ViewRecycler(viewTypeCount);
		} else {
			viewRecycler.setViewTypeCount(viewTypeCount);
		}
		viewRecycler.listener = this;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Only views from a UrlImageAdapter are passed on. A ReflectionLayout is unwrapped to its
		// first child, the slot that getView fills with the adapter's view.
		if (adapterWrapper == null) {
			return;
		} else if (adapterWrapper.hasUrlImageAdapter()) {
			View toSend = view;
			if (view instanceof ReflectionLayout) {
				toSend = ((ReflectionLayout) view).getChildAt(0);
			}
			imageCacheManager.recycleView(toSend);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		clock.perform();
		super.dispatchDraw(canvas);
	}

	/**
	 * Each callback ignores a null view and acts only when the current wrapped adapter is a
	 * UrlImageAdapter, forwarding the event to it and invalidating the gallery so the change is
	 * redrawn. The adapter is looked up when the callback runs, not when the load started.
	 */
	private ImageLoader.ImageLoadListener createImageCacheListener() {
		return new ImageLoader.ImageLoadListener() {

			@Override
			public void onImageLoaded(final int position, final View view,
					final String url, final int imageIndex, final Bitmap bitmap) {
				if (view == null) {
					return;
				} else if (adapterWrapper != null
						&& adapterWrapper.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) adapterWrapper
							.getWrappedAdapter();
					if (adapter != null) {
						adapter.onImageReady(position, view, url, imageIndex,
								bitmap);
						invalidate();
					}
				}
			}

			@Override
			public void onImageError(final int position, final View view,
					final String url, final int imageIndex,
					final Exception error) {
				if (view == null) {
					return;
				} else if (adapterWrapper != null
						&& adapterWrapper.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) adapterWrapper
							.getWrappedAdapter();
					if (adapter != null) {
						adapter.onImageFail(position, view, url, imageIndex,
								error);
						invalidate();
					}
				}
			}

			@Override
			public void onImageLoading(final int position, final View view,
					final String url, final int imageIndex) {
				if (view == null) {
					return;
				} else if (adapterWrapper != null
						&& adapterWrapper.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) adapterWrapper
							.getWrappedAdapter();
					if (adapter != null) {
						adapter.onWaitingForImage(position, view, url,
								imageIndex);
						invalidate();
					}
				}
			}
		};
	}

	/**
	 * Tracks item views per view type in two maps keyed by adapter position: active views returned
	 * by getView, and scrap views that were detached. getView stores each layout with
	 * putActiveView, detaching moves it to scrap through addToScrap, and obtainView hands a view
	 * back only for the same type and position.
	 */
	public class ViewRecycler {

		private SparseArray<View>[] activeViews;
		private SparseArray<View>[] scrapViews;

		public AbsListView.RecyclerListener listener;

		@SuppressWarnings("unchecked")
		public ViewRecycler(int viewTypeCount) {
			// A count below one would leave obtainView with no array to index.
			if (viewTypeCount < 1) {
				throw new IllegalArgumentException(
						"Can't have a viewTypeCount < 1");
			}
			setViewTypeCount(viewTypeCount);
		}

		public void setViewTypeCount(int viewTypeCount) {
			// Held views are removed and reported before the arrays are replaced, so views stored
			// under the old type indices are not dropped silently.
			if (activeViews != null || scrapViews != null) {
				clearAll();
			}
			activeViews = new SparseArray[viewTypeCount];
			scrapViews = new SparseArray[viewTypeCount];
			for (int i = 0; i < viewTypeCount; i++) {
				activeViews[i] = new SparseArray<View>();
				scrapViews[i] = new SparseArray<View>();
			}
		}

		public void putActiveView(int type, int position, View view) {
			// type must lie in 0..viewTypeCount-1; a second view at the same type and position
			// replaces the first.
			activeViews[type].put(position, view);
		}

		/**
		 * Searches every active array for this exact view object and, if it is found, moves it to
		 * scrap under the same type and position. A view that was never active is not stored, but
		 * it is still reported when it has no parent.
		 */
		public void addToScrap(View view) {

			if (view == null) {
				return;
			}

			int viewType = -1;
			int pos = -1;

			final int count = activeViews.length;

			for (int type = 0; type < count; type++) {
				SparseArray<View> array = activeViews[type];

				int index = array.indexOfValue(view);

				if (index >= 0) {
					viewType = type;
					pos = array.keyAt(index);
					break;
				}
			}

			if (viewType >= 0 && pos >= 0) {
				scrapViews[viewType].put(pos, view);
				activeViews[viewType].remove(pos);
			}

			// A view that still has a parent is moved to scrap without being reported.
			if (listener != null && view.getParent() == null) {
				listener.onMovedToScrapHeap(view);
			}
		}

		/**
		 * An active view at this type and position is taken first, then the scrap view for that
		 * position; the result is null when neither exists. Only on the scrap path are active
		 * views far from the visible range pushed to scrap, using the gallery's current first and
		 * last visible positions.
		 */
		public View obtainView(int type, int key) {

			View obtain = null;

			obtain = activeViews[type].get(key);

			if (obtain != null) {
				activeViews[type].delete(key);
			} else {
				obtain = scrapViews[type].get(key);

				if (obtain != null) {
					scrapViews[type].remove(key);
				}

				recycleOffscreenViews(type, key, getFirstVisiblePosition(),
						getLastVisiblePosition());
			}

			return obtain;
		}

		/**
		 * A key past lastPos scraps active views whose key is below firstPos - 1, and a key before
		 * firstPos scraps those above lastPos + 1. Example with firstPos 4, lastPos 7 and key 8:
		 * keys 0 to 2 are scrapped and 3 is kept. A key inside the visible range scraps nothing.
		 */
		public void recycleOffscreenViews(int type, int key, int firstPos,
				int lastPos) {

			final SparseArray<View> array = activeViews[type];

			final int count = array.size();

			// From the end, since addToScrap removes from this same array.
			for (int i = count - 1; i >= 0; i--) {
				int existingKey = array.keyAt(i);

				boolean remove = false;

				if (key > lastPos) {
					if (existingKey < (firstPos - 1)) {
						remove = true;
					}
				} else if (key < firstPos) {
					if (existingKey > (lastPos + 1)) {
						remove = true;
					}
				}

				if (remove) {
					View view = array.valueAt(i);
					addToScrap(view);
				}
			}
		}

		public void clearAll() {
			clearArray(activeViews);
			clearArray(scrapViews);
		}

		/**
		 * Each non-null view is removed from the gallery's detached views with animation
		 * requested, then reported to the listener. Each array is emptied afterwards, so a later
		 * clear does not report the same view again.
		 */
		private void clearArray(SparseArray<View>[] array) {

			if (array == null || array.length == 0) {
				return;
			}

			for (SparseArray<View> current : array) {
				int count = current.size();

				for (int i = 0; i < count; i++) {
					final View view = current.valueAt(i);
					if (view != null) {
						removeDetachedViewSafely(view, true);
						if (listener != null) {
							listener.onMovedToScrapHeap(view);
						}
					}
				}

				current.clear();
			}
		}
	}

	/**
	 * Gallery wrapper for adapters which return {@link UrlImageAdapter}s to
	 * notify when views need their images loaded.
	 */
	class GalleryAdapterWrapper extends DropDownAdapter {

		public GalleryAdapterWrapper(SpinnerAdapter adapter) {
			super(adapter);
		}

		@Override
		public void setWrappedAdapter(SpinnerAdapter adapter) {
			super.setWrappedAdapter(adapter);
			SpinnerAdapter wrapped = getWrappedAdapter();
			// The recycler is sized from the wrapped adapter's types, not from this wrapper, which
			// reports a single type. A null adapter, which clears the gallery, counts as one type.
			int viewTypeCount = wrapped == null ? 1 : wrapped.getViewTypeCount();
			initViewRecycler(viewTypeCount);
		}

		@Override
		protected DataSetObserver createObserver() {
			return new DataSetObserver() {
				@Override
				public void onChanged() {
					GalleryAdapterWrapper.this.notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					GalleryAdapterWrapper.this.notifyDataSetInvalidated();
					if (viewRecycler != null) {
						viewRecycler.clearAll();
					}
				}
			};
		}

		@Override
		public int getViewTypeCount() {
			// The superclass sees one type, and IGNORE_ITEM_VIEW_TYPE for every item. Reuse by
			// type is done by the ViewRecycler with the wrapped adapter's own types.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return Adapter.IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ReflectionLayout layout;

			// The type comes from the wrapped adapter, because this wrapper reports
			// IGNORE_ITEM_VIEW_TYPE to the superclass.
			int viewType = getWrappedAdapter().getItemViewType(position);

			// A convertView from the superclass is used as is. Without one, the recycler may
			// supply a view for this exact type and position, and when it has none a new
			// ReflectionLayout is built from the gallery's current reflection settings.
			if (convertView == null) {
				if (viewRecycler == null) {
					initViewRecycler(getWrappedAdapter().getViewTypeCount());
				}
				convertView = viewRecycler.obtainView(viewType, position);
			}

			if (convertView == null) {
				layout = new ReflectionLayout(getContext());
				layout.setReflected(reflected);
				layout.setReflectionStrength(reflectionStrength);
				layout.setReflectionHeightFactor(reflectionHeightFactor);
				layout.setFloorGap(floorGap);
			} else {
				layout = (ReflectionLayout) convertView;
			}

			// The layout's first child is passed as the convertView, so the wrapped adapter or the
			// image cache manager can reuse it, with a null parent; replaceView then puts their
			// result in its place.
			View wrappedView = layout.getChildAt(0);
			View newView;

			if (hasUrlImageAdapter()) {
				newView = imageCacheManager.getView(
						(UrlImageAdapter) getWrappedAdapter(), position,
						wrappedView, null);
			} else {
				newView = getWrappedAdapter().getView(position, wrappedView,
						null);
			}
			ViewUtils.replaceView(layout, wrappedView, newView);

			// Recording the layout as active lets addToScrap find it when it is detached and
			// obtainView return it for the same position.
			viewRecycler.putActiveView(viewType, position, layout);
			return layout;
		}

		boolean hasUrlImageAdapter() {
			// True only when the wrapped adapter is a UrlImageAdapter.
			return getWrappedAdapter() instanceof UrlImageAdapter;
		}
	}
}
