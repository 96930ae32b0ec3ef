package com.bralavo.trial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.Set;

/**
 * An offscreen bitmap and its canvas, shared by the listeners that obtain it. Each obtain clears
 * it and clips its canvas to the requested size at the origin; the bitmap is dropped when the last
 * listener is removed.
 */
public class GraphicCache {
	/**
	 * A user of the cache
	 */
	public interface Listener {
	}

	/**
	 * The bitmap and the canvas drawing into it
	 */
	public static class CacheEntry {
		public final Bitmap bitmap;
		public final Canvas canvas;

		CacheEntry(Bitmap bitmap) {
			this.bitmap = bitmap;
			this.canvas = new Canvas(bitmap);
		}
	}

	private final Set<Listener> listeners = new HashSet<Listener>();

	private CacheEntry entry;

	/**
	 * Returns the cleared entry with its canvas clipped to 0, 0, width and height of bounds
	 * @param listener - registered as a user of the cache
	 * @param bounds - the size needed
	 */
	public CacheEntry obtain(Listener listener, Rect bounds) {
		listeners.add(listener);
		final int width = Math.max(1, bounds.width());
		final int height = Math.max(1, bounds.height());
		CacheEntry entry = this.entry;
		// grow the bitmap when it is too small
		if (entry == null || entry.bitmap.getWidth() < width || entry.bitmap.getHeight() < height) {
			if (entry != null) entry.bitmap.recycle();
			entry = new CacheEntry(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
			this.entry = entry;
		}
		else entry.canvas.restoreToCount(1);
		entry.bitmap.eraseColor(Color.TRANSPARENT);
		entry.canvas.save();
		entry.canvas.clipRect(0, 0, width, height);
		return entry;
	}

	/**
	 * Unregisters the listener; the bitmap is released after the last one
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && entry != null) {
			entry.bitmap.recycle();
			entry = null;
		}
	}
}
