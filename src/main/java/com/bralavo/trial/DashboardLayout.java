/*
 * Arranges added views in grid pages inside a PagerContainer. The constructor reads two counts and
 * other style values from TabStyleAttrs; getColumns and getRows swap the two counts by screen
 * orientation. addView sends each child to a DashboardPage: in single-page mode to the first page,
 * throwing once it holds rows times columns children, otherwise to the last page, adding a new
 * page when that one is full. Each page sizes all cells to its largest child and places them row
 * by row with even spacing.
 */
package com.bralavo.trial;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends PagerContainer
{
	/**
	 * One shared params instance makes every page fill the container.
	 */
	private static final ViewGroup.LayoutParams pageParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	/**
	 * Evaluated once in the field initializer, after the PagerContainer constructor has run; an
	 * override runs before any subclass field is initialized, so it should not read them.
	 */
	private final boolean multiPageMode = getMultiPageMode();
	private final int primaryCount;
	private final int secondaryCount;
	protected final int cellSpacing;
	protected final ColorStateList textColor;
	protected final float cellAspect;
	protected final int itemCount;
	protected static final int pageGap = DisplayUtils.getIdRes(ResourceIds.Id.pageGap);

	public DashboardLayout(Context context)
	{
		this(context, null);
	}
	
	public DashboardLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		TabStyleAttrs tabStyleAttrs = AttributeMapCache.
				getInstance(TabStyleAttrs.class);
		final TypedArray a = context.obtainStyledAttributes(
				attrs, tabStyleAttrs.getAttributeIds());
		primaryCount = tabStyleAttrs.getColumns(a);
		secondaryCount = tabStyleAttrs.getRows(a);
		cellSpacing = tabStyleAttrs.getMode(a);
		textColor = tabStyleAttrs.getStateColors(a);
		cellAspect = tabStyleAttrs.getScale(a);
		itemCount = tabStyleAttrs.getItemLayout(a);
		a.recycle();
	}
	
	protected boolean getMultiPageMode()
	{
		return false;
	}
	
	/**
	 * primaryCount is the column count in portrait and the row count in landscape: with 3 and 4,
	 * portrait gives 3 columns by 4 rows and landscape 4 columns by 3 rows.
	 */
	int getColumns()
	{
		boolean portrait = DisplayUtils.isPortrait();
		return portrait ? primaryCount : secondaryCount;
	}
	
	int getRows()
	{
		boolean portrait = DisplayUtils.isPortrait();
		return portrait ? secondaryCount : primaryCount;
	}
	
	/* (Non-Javadoc)
	 * @see android.view.ViewGroup#addView
	 * (android.view.View, int, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addView(View child, int index, 
			ViewGroup.LayoutParams params)
	{
		// Both paths ignore index and append the child at the end of its page.
		if (multiPageMode) {
			addToLastPage(child, index, params);
		}else {
			addToFirstPage(child, index, params);
		}
	}
	
	private void addToLastPage(View child, int index, 
			ViewGroup.LayoutParams params)
	{
		int itemsPerPage = getRows() * getColumns();
		DashboardPage dashboardPage = (DashboardPage) getPageView(getPageCount() - 1);
		// With 3 columns and 4 rows, the 13th child finds the last page holding 12 and starts a
		// new page.
		if (dashboardPage == null || dashboardPage.getChildCount() >= itemsPerPage) {
			addPage();
			dashboardPage = (DashboardPage) getPageView(getPageCount() - 1);
		}
		dashboardPage.addView(child, params);
	}
	
	private void addToFirstPage(View child, int index, 
			ViewGroup.LayoutParams params)
	{
		int itemsPerPage = getRows() * getColumns();
		if (getPageCount() == 0) { 
			addPage(); 
		}
		DashboardPage dashboardPage = (DashboardPage) getPageView(0);
		if (dashboardPage.getChildCount() >= itemsPerPage) {
			throw new IllegalStateException(
					String.format("Can't add more than %s (columns x rows) items to this Dashboard.", 
							itemsPerPage));
		}
		dashboardPage.addView(child, params);
	}
	
	private void addPage()
	{
		// super.addView puts the page into the container itself instead of routing it as an item;
		// the page keeps the grid of the orientation current when it was created.
		super.addView(new DashboardPage(getContext(), getRows(), getColumns()), -1, pageParams);
	}
	
	/**
	 * Lays out the child views of a single page in a grid. 
	 */
	static class DashboardPage extends ViewGroup
	{
		private final int rowsPerPage;
		private final int columnsPerPage;
		private int measuredCellWidth = 0;
		private int measuredCellHeight = 0;
		
		public DashboardPage(Context context, int rowsPerPage, int columnsPerPage)
		{
			super(context, null);
			this.rowsPerPage = rowsPerPage;
			this.columnsPerPage = columnsPerPage;
		}
		
		/* (Non-Javadoc)
		 * @see android.view.ViewGroup#onMeasure(int, int)
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Reset so each pass takes the largest size of the current visible children only.
			measuredCellWidth = 0;
			measuredCellHeight = 0;
			final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
			// The first pass lets each child take at most the full page size; GONE children take
			// no part in either pass or in the cell size.
			final int wSpec = MeasureSpec.makeMeasureSpec(
					parentWidth, MeasureSpec.AT_MOST);
			final int hSpec = MeasureSpec.makeMeasureSpec(
					parentHeight, MeasureSpec.AT_MOST);
			final int childCount = getChildCount();

			// First calculate the maxWidth and maxHeight of all the views,
			// and then use that to calculate all the cell box bounds.
			for (int i = 0; i < childCount; i++)
			{
				View child = getChildAt(i);
				if (child.getVisibility() != GONE)
				{
					child.measure(wSpec, hSpec);
					measuredCellWidth = Math.max(measuredCellWidth,
							child.getMeasuredWidth());
					measuredCellHeight = Math.max(measuredCellHeight,
							child.getMeasuredHeight());
				}
			}
			
			// Now we have dimensions for the cells. Second, remeasure the cells - ensure the
			// view has dimensions that match the cell box.
			final int childWSpec = MeasureSpec.makeMeasureSpec(
					measuredCellWidth, MeasureSpec.EXACTLY);
			final int childHSpec = MeasureSpec.makeMeasureSpec(
					measuredCellHeight, MeasureSpec.EXACTLY);
			for (int i = 0; i < childCount; i++)
			{
				View child = getChildAt(i);
				if (child.getVisibility() != GONE)
				{
					// Final measurement pass.
					child.measure(childWSpec, childHSpec);
				}
			}

			// Report our own size.
			setMeasuredDimension(
					resolveSize(measuredCellWidth, widthMeasureSpec),
					resolveSize(measuredCellHeight, heightMeasureSpec));
		}
		
		/* (Non-Javadoc)
		 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			final int width = r - l;
			final int height = b - t;
			final int childCount = getChildCount();
			int visCount = 0;
			for (int i = 0; i < childCount; i++)
			{
				View view = getChildAt(i);
				if (view.getVisibility() != GONE)
				{
					visCount++;
				}
			}
			// With no visible children nothing is placed and the spacing math below is skipped.
			if (visCount == 0)
			{
				return;
			}

			int spaceBetweenX = 0;
			int spaceBetweenY = 0;
			
			int theSmallestDiff = Integer.MAX_VALUE;
			int diff;
			
			// Free space left around each cell, horizontally and vertically.
			int freeX = (width - (measuredCellWidth * columnsPerPage)) / columnsPerPage;
			int freeY = (height - (measuredCellHeight * rowsPerPage)) / rowsPerPage;
			diff = Math.abs(freeY - freeX);
			if (rowsPerPage * columnsPerPage != visCount) {
				diff *= 10;
			}
			if (diff < theSmallestDiff) {
				theSmallestDiff = diff;
			}else {
				freeX = (width - (measuredCellWidth * columnsPerPage)) / columnsPerPage;
				freeY = (height - (measuredCellHeight * rowsPerPage)) / rowsPerPage;
			}
			
			// When cells are wider or taller than their share, free space is negative and clamps
			// to zero, so cells split the page evenly and may end up smaller than their measured
			// size.
			spaceBetweenX = Math.max(0, freeX);
			spaceBetweenY = Math.max(0, freeY);
			
			// Example: width 300, 3 columns and a measured cell of 80 give freeX 20, cellWidth 80
			// and filler 10, so columns start at 10, 110 and 210.
			final int cellWidth = (width - (spaceBetweenX * columnsPerPage)) / columnsPerPage;
			final int cellHeight = (height - (spaceBetweenY * rowsPerPage)) / rowsPerPage;
			final int fillerSpaceX = spaceBetweenX / 2;
			final int fillerSpaceY = spaceBetweenY / 2;
			
			int cells = 0;
			for (int k = 0; k < childCount; k++)
			{
				final View child = getChildAt(k);
				if (child.getVisibility() != GONE)
				{
					// Cells are filled row by row in order of visible children, so a GONE child
					// leaves no gap.
					int row = cells / columnsPerPage;
					int column = cells % columnsPerPage;
					int cLeft = fillerSpaceX + (spaceBetweenX * column) + (cellWidth * column);
					int cTop = fillerSpaceY + (spaceBetweenY * row) + (cellHeight * row);
					// Without spacing, the last column and row stretch to the page edge to take
					// the division remainder: width 301 over 3 columns gives cells of 100 and a
					// last right edge of 301.
					int cRight = column == columnsPerPage - 1 && spaceBetweenX == 0 ? width : cLeft + cellWidth;
					int cBottom = row == rowsPerPage - 1 && spaceBetweenY == 0 ? height : cTop + cellHeight;
					child.layout(cLeft, cTop, cRight, cBottom);
					cells++;
				}
			}
		}
	}
}
