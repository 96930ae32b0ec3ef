/*
 * Paints a white and light-gray checkerboard over the drawable's bounds. A bounds change
 * recomputes the row and column counts and discards the cached bitmap; the next draw renders every
 * cell once into a bitmap of the bounds' size and then draws that bitmap into the bounds. Alpha
 * and color filters are refused with UnsupportedOperationException.
 */
package com.bralavo.trial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CheckerboardDrawable extends Drawable 
{
	/**
	 * Size of a single checkerboard cell. 
	 */
	private int cellSize = 10;
	private Bitmap tileBitmap;
	private Paint bitmapPaint = new Paint();
	private Paint lightPaint = new Paint();
	private Paint darkPaint = new Paint();
	private int columns, rows;
	private static final String alphaUnsupportedMessage = 
			StringDecoder.decode(new long[]{3036369275434796885L, 8646523648835583449L, 305471800522808942L, -6551599272290129823L});
	private static final String colorFilterUnsupportedMessage = 
			StringDecoder.decode(new long[]{2605270664596793689L, -5427183035210008432L, 1142260036826594343L, 1811712854597341598L, -6368871786062551635L});
	
	
	/**
	 * cellSize is used as a divisor when the bounds change, so it must be greater than zero.
	 */
	public CheckerboardDrawable(int cellSize) 
	{
		this.cellSize = cellSize;
		lightPaint.setColor(Color.WHITE);
		darkPaint.setColor(0xffcbcbcb);
	}


	/* (Non-Javadoc)
	 * @see android.graphics.drawable.Drawable
	 * #draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) 
	{
		if (this.tileBitmap == null || tileBitmap.isRecycled()) {
			renderTiles();
		}
		// Empty bounds give no bitmap, so there is nothing to draw.
		if (this.tileBitmap != null) {
			canvas.drawBitmap(this.tileBitmap, null, getBounds(), bitmapPaint);
		}
	}


	@Override
	public int getOpacity()
	{
		return PixelFormat.UNKNOWN;
	}


	@Override
	public void setAlpha(int alpha)
	{
		throw new UnsupportedOperationException(
				alphaUnsupportedMessage);
	}


	@Override
	public void setColorFilter(ColorFilter cf)
	{
		throw new UnsupportedOperationException(
				colorFilterUnsupportedMessage);
	}


	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		
		int w = bounds.width();
		int h = bounds.height();
		// w / cellSize is integer division, so the count rounds down before ceil sees it (95 / 10
		// gives 9); renderTiles loops up to and including the count, so the extra column and row
		// cover the leftover pixels.
		columns = (int) Math.ceil(w / cellSize);
		rows = (int) Math.ceil(h / cellSize);
		
		// The old bitmap no longer matches the new size; draw renders a fresh one.
		if (tileBitmap != null) {
			tileBitmap.recycle();
			tileBitmap = null;
		}
	}


	/**
	 * Renders the checkerboard into the tile bitmap. 
	 */
	private void renderTiles()
	{
		if (getBounds().width() > 0 && getBounds().height() > 0) {
			tileBitmap = Bitmap.createBitmap(
					getBounds().width(), 
					getBounds().height(), Bitmap.Config.ARGB_8888);
		}else {
			return;
		}
		Canvas canvas = new Canvas(tileBitmap);
		Rect cell = new Rect();
		// Each row starts with the opposite color of the previous one.
		int rowStart = 1;
		// rowStart starts at 1, so cell (0,0) is white, (0,1) gray and (1,0) gray.
		for (int i = 0; i <= rows; i++, rowStart = (rowStart == 0 ? 1 : 0)) {
			for (int j = 0, alt = rowStart; j <= columns; j++, alt = (alt == 0 ? 1 : 0)) {
				cell.top = i * cellSize;
				cell.left = j * cellSize;
				cell.bottom = cell.top + cellSize;
				cell.right = cell.left + cellSize;
				canvas.drawRect(cell, alt != 0 ? lightPaint : darkPaint);
			}
		}
	}
}
