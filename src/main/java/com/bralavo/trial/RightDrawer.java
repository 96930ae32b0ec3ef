package com.bralavo.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.bralavo.widget.action.ActionDrawer.Callback;

/**
 * The drawer on the right edge: it opens to the left and the content slides left with it. Its
 * overlays are LeftDrawer's, drawn through a canvas mirrored about the vertical centre line.
 */
public class RightDrawer extends ActionDrawerLayout {

	private final Paint arrowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect arrowSrc = new Rect();

	public RightDrawer(Context context, Callback callback, boolean drawerOnTop) {
		super(context, callback, drawerOnTop);
	}

	/**
	 * How far x lies from the right edge: x as a LeftDrawer would see it.
	 */
	private float fromRight(MotionEvent event) {
		return getWidth() - event.getX();
	}

	// Event Handling

	@Override
	boolean shouldStartTracking(MotionEvent event) {
		if (drawerOpen) {
			return fromRight(event) >= offsetPixels;
		}
		return bezelSwipeEnabled && fromRight(event) <= bezelSwipeWidth;
	}

	@Override
	boolean isTouchOnDrawer(MotionEvent event) {
		drawerTouchRect.set(getWidth() - offsetPixels - bezelSwipeWidth, 0, getWidth(), getHeight());
		return drawerTouchRect.contains((int) event.getX(), (int) event.getY());
	}

	/**
	 * A closed drawer is dragged only towards the left; an open one either way.
	 */
	@Override
	boolean isDragGesture(MotionEvent event) {
		return drawerOpen || event.getX() < downX;
	}

	@Override
	void dragBy(float dx) {
		setOffsetPixels((int) MathUtils.clamp(offsetPixels - dx, 0, drawerWidth));
	}

	@Override
	void endTouch(MotionEvent event) {
		if (dragging) {
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) -velocityTracker.getXVelocity();
			animateOffset(LeftDrawer.settleTarget(this, velocity), velocity, true);
		} else if (drawerOpen && fromRight(event) >= offsetPixels) {
			closeDrawer();
		}
	}

	// Child Layout

	@Override
	Rect getDrawerRect(int offsetPixels) {
		drawerRect.set(getWidth() - offsetPixels, 0, getWidth(), getHeight());
		return drawerRect;
	}

	@Override
	Rect getContentRect(int offsetPixels) {
		contentRect.set(0, 0, getWidth() - offsetPixels, getHeight());
		return contentRect;
	}

	@Override
	void layoutChildren(boolean changed, int l, int t, int r, int b) {
		drawerContainer.layout(r - l - drawerWidth, 0, r - l, b - t);
		contentContainer.layout(0, 0, r - l, b - t);
		notifyOffsetChanging(offsetPixels);
	}

	// Events

	@Override
	void notifyOffsetChanging(int offsetPixels) {
		contentContainer.setTranslationX(contentSlideEnabled ? -offsetPixels : 0);
		drawerContainer.setTranslationX(parallaxEnabled
				? (drawerWidth - offsetPixels) * parallaxFactor : 0);
		invalidate();
	}

	// Rendering

	/**
	 * Saves the canvas and mirrors it, so LeftDrawer's overlays land on the right; the caller
	 * restores it.
	 */
	private Canvas mirror(Canvas canvas) {
		canvas.save();
		canvas.scale(-1, 1, getWidth() / 2f, 0);
		return canvas;
	}

	@Override
	void drawArrow(Canvas canvas, int offsetPixels) {
		LeftDrawer.drawArrow(this, mirror(canvas), offsetPixels, arrowSrc, arrowPaint);
		canvas.restore();
	}

	@Override
	void drawDropShadow(Canvas canvas, int offsetPixels) {
		LeftDrawer.drawDropShadow(this, mirror(canvas), offsetPixels);
		canvas.restore();
	}

	@Override
	void drawFade(Canvas canvas, int offsetPixels) {
		LeftDrawer.drawFade(this, mirror(canvas), offsetPixels);
		canvas.restore();
	}

	@Override
	void drawOverlay(Canvas canvas, int offsetPixels) {
		LeftDrawer.drawOverlay(this, mirror(canvas), offsetPixels);
		canvas.restore();
	}
}
