/*
 * Shows the wrapped adapter's items as a wall. WallAdapter groups the items into Columns of
 * wallHeight Cells, so each carousel position is one column. Each Cell hosts one item view taken
 * from cellRecycler, which is keyed by the wrapped adapter's view types. When the gallery detaches
 * columns, their cell views are pulled out and put in the recycler's scrap. Views that reach
 * onMovedToScrapHeap are handed back to imageBinder, but only when the wrapped adapter is a
 * UrlImageAdapter. For touch, onDown hit-tests the cell under the finger and marks it pressed.
 * onSingleTapUp then reports that cell to the click listener, and up, cancel or scroll clear the
 * pressed state.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import com.bralavo.interfaces.GalleryFlowInterfaces;
import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DropDownAdapter;
import com.bralavo.trial.IconAttrs;
import com.bralavo.trial.ImageLoader;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.UrlImageAdapterWrapper;
import com.bralavo.widget.adapters.UrlImageAdapter;

/**
 * A carousel gallery that lays out the adapter's items in columns of cells.
 *
 */
public class GalleryFlowWall extends GalleryFlowCarousel {
	private WallAdapter wallAdapter;
	private int wallHeight;
	private UrlImageAdapterWrapper imageBinder;
	private ViewRecycler cellRecycler;
	private int cellSpacing;
	private int cellBackground;
	private Cell pressedCell;
	private final Rect cellRect = new Rect();
	private final int[] screenLocation = new int[2];
	private GalleryFlowInterfaces.Wall.OnCellClickListener onCellClickListener;
	private boolean keepDetachedViews = false;
	
	private static final String MULTIPLE_CHILD_ERROR =
		LongArrayCodec.decode(new long[]{
				-449359045273914046L,
				758868790593718795L,
				-725442862150460430L,
				-2309820019851926367L,
				8494152604137012649L,
				-1376278518461907594L
					});
	
	public GalleryFlowWall(Context context) {
		this(context, null);
	}

	public GalleryFlowWall(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryFlowWall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The listener routes image load events back to the wrapped UrlImageAdapter.
		imageBinder = new UrlImageAdapterWrapper(createImageListener());
		
		IconAttrs ia = AttributeMapCache.getInstance(IconAttrs.class);
		TypedArray a = context.obtainStyledAttributes(attrs,
													  ia.getAttributeIds(),
													  defStyle, 0);
		wallHeight = ia.getMaxLines(a);
		// The spacing goes through setCellSpacing so the gallery's own spacing is set from it too.
		setCellSpacing(ia.getMinHeight(a));
		cellBackground = ia.getSourceRes(a);
		a.recycle();
	}
	
	/**
	 * Use the supplied listener to listen for cell click events.
	 */
	public void setOnCellClickListener(GalleryFlowInterfaces.Wall.OnCellClickListener listener) {
		onCellClickListener = listener;
	}
	
	/**
	 * Get the previously set OnCellClickListener
	 */
	public GalleryFlowInterfaces.Wall.OnCellClickListener getOnCellClickListener() {
		return onCellClickListener;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(cellRecycler != null) {
			cellRecycler.clearAll();
			cellRecycler = null;
		}
	}
	
	@Override
	public void detachViewsFromParent(int start, int count) {
		int childCount = getChildCount();
		// With no children, or before any adapter has set up the recycler, there are no cell views
		// to reclaim.
		if(childCount == 0 || cellRecycler == null) {
			// there are no views to be detached
			// or the view recycler is not ready
			super.detachViewsFromParent(start, count);
			return;
		}
		// keep a reference to each child and detach them all from the parent
		int end = Math.min(childCount, start + count);
		// The children are collected before detaching, because getChildAt no longer returns them
		// afterwards.
		childViews.clear();
		for(int i = start; i < end; i++) {
			childViews.add(getChildAt(i));
		}
		super.detachViewsFromParent(start, count);
		// now recycle the cell child view of each column view
		if(cellRecycler != null) {
			int children = childViews.size();
			for(int i = 0; i < children; i++) {
				View child = childViews.get(i);
				if(child instanceof Column) {
					Column column = (Column) child;
					int cellCount = column.cellCount;
					for(int j = 0; j < cellCount; j++) {
						// detach it from the parent before recycling
						Cell cell = column.getCell(j);
						if(cell != null) {
							View cellView = cell.getCellView();
							// The cell view is taken out of its cell so it has no parent when it
							// is reused from scrap.
							cell.removeView(cellView);
							cellRecycler.addToScrap(cellView);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Wraps the adapter so that its items are laid out in columns of
	 * {@link #getWallHeight()} cells.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		WallAdapter wallAdapter = this.wallAdapter;
		// A single WallAdapter is kept and re-pointed at each new adapter, and setWrappedAdapter
		// also updates the recycler's view type count.
		if(wallAdapter == null) {
			wallAdapter = new WallAdapter(adapter);
			this.wallAdapter = wallAdapter;
		} else {
			wallAdapter.setWrappedAdapter(adapter);
		}
		super.setAdapter(wallAdapter);
	}
	
	private ImageLoader.ImageLoadListener createImageListener() {
		return new ImageLoader.ImageLoadListener() {
			@Override
			public void onImageLoaded(int position, View view, String url,
					int imageIndex, Bitmap bitmap) {
				// Each callback forwards to the wrapped UrlImageAdapter and invalidates, so the
				// gallery redraws with the image's new state. Events are ignored when there is no
				// view, no adapter, or the adapter is not a UrlImageAdapter.
				if(view == null || wallAdapter == null) return; 
				if(wallAdapter.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
					if(adapter != null) {
						adapter.onImageReady(position, view, url, imageIndex, bitmap);
						invalidate();
					}
				}
			}

			@Override
			public void onImageError(int position, View view, String url,
					int imageIndex, Exception e) {
				if(view == null || wallAdapter == null) return;
				if(wallAdapter.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
					if(adapter != null) {
						adapter.onImageFail(position, view, url, imageIndex, e);
						invalidate();
					}
				}
			}

			@Override
			public void onImageLoading(int position, View view, String url,
					int imageIndex) {
				if(view == null || wallAdapter == null) return;
				if(wallAdapter.hasUrlImageAdapter()) {
					UrlImageAdapter adapter = (UrlImageAdapter) wallAdapter.getWrappedAdapter();
					if(adapter != null) {
						adapter.onWaitingForImage(position, view, url, imageIndex);
						invalidate();
					}
				}
			}
		};
	}
	
	/**
	 * Creates the recycler on first use and afterwards only updates its type count. The count
	 * comes from the wrapped adapter, or is 1 when there is none.
	 */
	private void initViewRecycler(int viewTypes) {
		if(cellRecycler == null) {
			cellRecycler = new CellRecycler(viewTypes);
		} else {
			cellRecycler.setViewTypeCount(viewTypes);
		}
		cellRecycler.listener = this;
	}
	
	@Override
	public void removeDetachedView(View child, boolean animate) {
		// Detached views are only removed when keepDetachedViews is set, and it starts false.
		if(keepDetachedViews) super.removeDetachedView(child, animate);
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		if(wallAdapter == null) return;
		// Only a UrlImageAdapter's views are returned to imageBinder for recycling.
		if(wallAdapter.hasUrlImageAdapter()) {
			imageBinder.recycleView(view);
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// pointToPosition gives a column's adapter position, and subtracting the first visible
		// position turns it into a child index. A column may arrive wrapped in a
		// WrapperViewInterface and is unwrapped here.
		int pos = pointToPosition((int) e.getX(), (int) e.getY());
		Column column = null;
		Cell pressed = null;
		if(pos >= 0) {
			View view = getChildAt(pos - getFirstVisiblePosition());
			column = view instanceof WrapperViewInterface ?
					(Column) ((WrapperViewInterface) view).getWrappedView() :
					view instanceof Column ?
					(Column) view : null;
		}
		if(column != null) {
			int index = hitTestCell(column, e);
			if(index >= 0) {
				Cell cell = column.getCell(index);
				if(cell != null) {
					View cellView = cell.getCellView();
					if(cellView != null) cellView.setPressed(true);
					cell.setPressed(true);
					pressed = cell;
				}
			}
		}
		// This is set even when no cell was hit (null), so a later tap can't report an earlier
		// cell.
		pressedCell = pressed;
		return super.onDown(e);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clearPressedCell();
		}
		return super.onTouchEvent(event);
	}
	
	private void clearPressedCell() {
		// Only the pressed state is cleared; the reference is kept, so onSingleTapUp can still
		// read the cell afterwards.
		final Cell c = pressedCell;
		if(c != null) {
			c.setPressed(false);
			View child = c.getCellView();
			if(child != null) child.setPressed(false);
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		clearPressedCell();
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Cell cell = pressedCell;
		GalleryFlowInterfaces.Wall.OnCellClickListener listener = onCellClickListener;
		if(cell != null && listener != null) {
			int position = cell.getPosition();
			long itemId = cell.getItemId();
			// Empty cells carry position -1 from reset(), so tapping them reports nothing.
			if(position >= 0) {
				listener.onCellClick(this, cell, position, itemId);
			}
		}
		return super.onSingleTapUp(e);
	}
	
	/**
	 * Set the height of the wall in number of cells.
	 * This property determines how many rows will be displayed in the view.
	 * 
	 * @param cellHeight The number of cells in each column.
	 */
	public void setWallHeight(int cellHeight) {
		this.wallHeight = cellHeight;
	}
	
	/**
	 * Get the height of the wall. Cells are laid out in columns of this height.
	 */
	public int getWallHeight() {
		return wallHeight;
	}
	
	/**
	 * Add a spacing of this many pixels between cells in the wall.
	 * @param spacing
	 */
	private void setCellSpacing(int spacing) {
		this.cellSpacing = spacing;
		// The full spacing becomes the top margin between cells in a column, and the gap between
		// columns gets half of it. For example, 10 px gives a 5 px gallery spacing.
		setSpacing(spacing / 2);
	}
	
	/**
	 * Returns the index of the visible child containing the touch, or -1 when none does. It
	 * compares in screen coordinates: each child's hit rect is moved to its on-screen location and
	 * tested against the event's raw point. Scanning from the last child back lets the child drawn
	 * on top win.
	 */
	private int hitTestCell(Column column, MotionEvent e) {
		final Rect hit = cellRect;
		final int children = column.getChildCount();
		final float x = e.getRawX(), y = e.getRawY();
		final int[] location = screenLocation;
		int hitIndex = -1;
		for(int i = children - 1; i >= 0; i--) {
			View v = column.getChildAt(i);
			if(v.getVisibility() == View.VISIBLE) {
				v.getHitRect(hit);
				v.getLocationOnScreen(location);
				hit.offsetTo(location[0], location[1]);
				if(hit.contains((int) x, (int) y)) {
					hitIndex = column.indexOfChild(v);
					break;
				}
			}
		}
		
		return hitIndex;
	}
	
	class CellRecycler extends ViewRecycler {
		CellRecycler(int viewTypeCount) {
			super(viewTypeCount);
		}
		
		/**
		 * Converts a range of columns into the range of cells they hold. For example, with
		 * wallHeight 3, columns 2..4 become cells 6..14.
		 */
		@Override
		public void recycleOffscreenViews(int type, int key, int firstPos,
				int lastPos) {
			// convert column positions into cell positions
			super.recycleOffscreenViews(type, key,
					firstPos * wallHeight,
					(lastPos + 1) * wallHeight - 1);
		}
	}
	
	class WallAdapter extends DropDownAdapter {
		public WallAdapter(SpinnerAdapter wrapped) {
			super(wrapped);
		}
		
		@Override
		public void setWrappedAdapter(SpinnerAdapter wrapped) {
			super.setWrappedAdapter(wrapped);
			// A null adapter leaves the wall with no columns and the recycler with one type.
			int viewTypes = wrapped == null ? 1 : getWrappedAdapter().getViewTypeCount();
			initViewRecycler(viewTypes);
		}
		
		@Override
		protected DataSetObserver createObserver() {
			return new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
					if(cellRecycler != null) {
						cellRecycler.clearAll();
					}
				}
			};
		}

		@Override
		public int getCount() {
			final int count = super.getCount();
			final int cellHeight = wallHeight;
			// Rounds up so a part-filled last column still counts; for example, 10 items with
			// wallHeight 3 gives 4 columns. A wallHeight of 0 or less passes the item count
			// through unchanged.
			return (int) (cellHeight > 0 ? Math.ceil((float) count / cellHeight) : count);
		}
		
		@Override
		public int getViewTypeCount() {
			// Every column is the same kind of view, so any Column can come back as convertView.
			return 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpinnerAdapter wrapped = getWrappedAdapter();
			// getView may run before any wrapped adapter has set up the recycler.
			if(GalleryFlowWall.this.cellRecycler == null) {
				initViewRecycler(wrapped.getViewTypeCount());
			}
			ViewRecycler cellRecycler = GalleryFlowWall.this.cellRecycler;
			final int cellHeight = wallHeight;
			Column column = (Column) convertView;
			if(column == null) {
				column = new Column(GalleryFlowWall.this.getContext(), wallHeight, cellSpacing, cellBackground);
			}
			
			final int adapterCount = wrapped.getCount();
			// Column 2 with wallHeight 3 covers wrapped items 6, 7 and 8.
			int adapterPosition = position * cellHeight; // position in wrapped adapter
			for(int i = 0; i < cellHeight; i++) {
				Cell cell = column.getCell(i);
				final int adapterIndex = adapterPosition + i;
				// Slots past the last item get no view, and reset() marks them with position -1.
				if(adapterIndex >= adapterCount) { // show an empty cell
					cell.setCellView(null);
					cell.reset();
					continue;
				}
				final int viewType = wrapped.getItemViewType(adapterIndex);
				// A recycled view of the same type, if the recycler has one, becomes the
				// convertView.
				View cellView = cellRecycler.obtainView(viewType, adapterIndex);
				if(hasUrlImageAdapter()) {
					cellView = imageBinder.getView((UrlImageAdapter) getWrappedAdapter(),
							adapterIndex, cellView, null);
				} else {
					cellView = wrapped.getView(adapterIndex, cellView, null);
				}
				cell.setCellView(cellView);
				cell.setItem(adapterIndex, wrapped.getItemId(adapterIndex));
				// The view is recorded as active under its type and item index.
				cellRecycler.putActiveView(viewType, adapterIndex, cellView);
			}
			return column;
		}
		
		boolean hasUrlImageAdapter() {
			return getWrappedAdapter() instanceof UrlImageAdapter;
		}
	}
	
	static class Column extends LinearLayout {
		private int columnSpacing;
		private int cellBackground;
		private int cellCount;
		private static final LinearLayout.LayoutParams defaultParams =
			new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		
		public Column(Context context, int cellCount, int columnSpacing, int cellBackground) {
			super(context);
			setOrientation(VERTICAL);
			// Horizontal padding is zeroed, while the vertical padding is kept.
			setPadding(0, getPaddingTop(), 0, getPaddingBottom());
			this.cellCount = cellCount;
			this.columnSpacing = columnSpacing;
			this.cellBackground = cellBackground;
			addCells();
		}
		
		private void addCells() {
			final int spacing = this.columnSpacing;
			final int cellCount = this.cellCount;
			final LayoutParams params = defaultParams;
			for(int i = 0; i < cellCount; i++) {
				Cell child = createCell();
				// The shared static params are changed and then copied for each cell. The first
				// cell gets no top margin, and each later one gets the spacing.
				params.topMargin = i > 0 ? spacing : 0;
				addView(child, new LayoutParams(params));
			}
		}
		
		private Cell createCell() {
			return new Cell(getContext(), cellBackground);
		}
		
		public Cell getCell(int index) {
			return (Cell) getChildAt(index);
		}
	}
	
	static class Cell extends FrameLayout {
		private static final FrameLayout.LayoutParams centeredParams =
			new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
		private final CellState state;
		
		public Cell(Context context, int backgroundResId) {
			super(context);
			setBackgroundResource(backgroundResId);
			state = new CellState();
		}
		
		@Override
		public void addView(View child, int index, ViewGroup.LayoutParams params) {
			if(getChildCount() > 1) throw new IllegalStateException(MULTIPLE_CHILD_ERROR);
			// A view can have only one parent, so it is taken from its old parent first.
			if(child.getParent() != null) {
				ViewParent oldParent = child.getParent();
				if(oldParent instanceof ViewGroup) {
					((ViewGroup) oldParent).removeView(child);
				}
			}
			// The caller's params are always replaced so the view is centered in the cell.
			super.addView(child, index, centeredParams);
		}
		
		void setCellView(View view) {
			// Removing the current view first keeps the cell at one view and lets addView's
			// child-count check pass.
			if(getChildCount() > 0) {
				removeAllViews();
			}
			if(view != null) addView(view, -1, centeredParams);
		}
		
		View getCellView() {
			return getChildAt(0);
		}
		
		void reset() {
			CellState state = this.state;
			// Position -1 and Long.MIN_VALUE mark an empty cell.
			state.position = -1;
			state.itemId = Long.MIN_VALUE;
		}
		
		void setItem(int position, long itemId) {
			CellState state = this.state;
			state.position = position;
			state.itemId = itemId;
		}
		
		int getPosition() {
			return this.state.position;
		}
		
		long getItemId() {
			return this.state.itemId;
		}
		
		@Override
		public void invalidateDrawable(Drawable drawable) {
			// When a stateful drawable changes, for example on press, the enclosing
			// GalleryFlowWall is invalidated so the whole gallery redraws. The walk up the parents
			// stops at the gallery or at the first parent that is not a View.
			if(drawable != null && drawable.isStateful()) {
				ViewParent parent = getParent();
				while(parent != null) {
					if(parent instanceof GalleryFlowWall) {
						GalleryFlowWall gallery = (GalleryFlowWall) parent;
						gallery.invalidate();
						break;
					} else if(parent instanceof View) {
						parent = parent.getParent();
						continue;
					} else { // parent is not a view (or a GalleryFlowWall)
						break;
					}
				}
			}
			super.invalidateDrawable(drawable);
		}
		
		class CellState {
			int position;
			long itemId;
		}
	}
}
