package com.bralavo.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.bralavo.widget.action.ActionDrawer.Callback;
import com.bralavo.widget.action.ActionDrawer.OnDrawingListener;

/**
 * The drawer on the left edge: it opens to the right and the content slides right with it.
 * The overlays are drawn in these left-edge coordinates; RightDrawer draws them through a
 * mirrored canvas with the same static methods.
 */
public class LeftDrawer extends ActionDrawerLayout {

	/**
	 * Darkest alpha of the scrim, over a closed drawer or a fully covered content.
	 */
	static final int MAX_SCRIM_ALPHA = 0x99;

	static final int SHADOW_COLOR = 0x66000000;

	private final Paint arrowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect arrowSrc = new Rect();

	public LeftDrawer(Context context, Callback callback, boolean drawerOnTop) {
		super(context, callback, drawerOnTop);
	}

	// Event Handling

	/**
	 * Closed, a gesture starts in the bezel strip by the left edge; open, on the uncovered
	 * content right of the drawer.
	 */
	@Override
	boolean shouldStartTracking(MotionEvent event) {
		if (drawerOpen) {
			return event.getX() >= offsetPixels;
		}
		return bezelSwipeEnabled && event.getX() <= bezelSwipeWidth;
	}

	/**
	 * The drawer's visible part and the bezel strip beside its edge.
	 */
	@Override
	boolean isTouchOnDrawer(MotionEvent event) {
		drawerTouchRect.set(0, 0, offsetPixels + bezelSwipeWidth, getHeight());
		return drawerTouchRect.contains((int) event.getX(), (int) event.getY());
	}

	/**
	 * A closed drawer is dragged only towards the right; an open one either way.
	 */
	@Override
	boolean isDragGesture(MotionEvent event) {
		return drawerOpen || event.getX() > downX;
	}

	@Override
	void dragBy(float dx) {
		setOffsetPixels((int) MathUtils.clamp(offsetPixels + dx, 0, drawerWidth));
	}

	@Override
	void endTouch(MotionEvent event) {
		if (dragging) {
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getXVelocity();
			animateOffset(settleTarget(this, velocity), velocity, true);
		} else if (drawerOpen && event.getX() >= offsetPixels) {
			// A tap on the content beside an open drawer closes it.
			closeDrawer();
		}
	}

	/**
	 * A fling settles the way it moves (a positive velocity opens); a slow release settles to the
	 * nearer end.
	 */
	static int settleTarget(ActionDrawerLayout drawer, int openingVelocity) {
		if (openingVelocity == 0) {
			return drawer.offsetPixels > drawer.drawerWidth / 2 ? drawer.drawerWidth : 0;
		}
		return openingVelocity > 0 ? drawer.drawerWidth : 0;
	}

	// Child Layout

	@Override
	Rect getDrawerRect(int offsetPixels) {
		drawerRect.set(0, 0, offsetPixels, getHeight());
		return drawerRect;
	}

	@Override
	Rect getContentRect(int offsetPixels) {
		contentRect.set(offsetPixels, 0, getWidth(), getHeight());
		return contentRect;
	}

	@Override
	void layoutChildren(boolean changed, int l, int t, int r, int b) {
		drawerContainer.layout(0, 0, drawerWidth, b - t);
		contentContainer.layout(0, 0, r - l, b - t);
		notifyOffsetChanging(offsetPixels);
	}

	// Events

	/**
	 * Moves the content with the drawer's edge and the drawer by the parallax share of the part
	 * still hidden.
	 */
	@Override
	void notifyOffsetChanging(int offsetPixels) {
		contentContainer.setTranslationX(contentSlideEnabled ? offsetPixels : 0);
		drawerContainer.setTranslationX(parallaxEnabled
				? -(drawerWidth - offsetPixels) * parallaxFactor : 0);
		invalidate();
	}

	// Rendering

	@Override
	void drawArrow(Canvas canvas, int offsetPixels) {
		drawArrow(this, canvas, offsetPixels, arrowSrc, arrowPaint);
	}

	@Override
	void drawDropShadow(Canvas canvas, int offsetPixels) {
		drawDropShadow(this, canvas, offsetPixels);
	}

	@Override
	void drawFade(Canvas canvas, int offsetPixels) {
		drawFade(this, canvas, offsetPixels);
	}

	@Override
	void drawOverlay(Canvas canvas, int offsetPixels) {
		drawOverlay(this, canvas, offsetPixels);
	}

	/**
	 * The drawer comes out of the dark as it opens.
	 */
	static void drawFade(ActionDrawerLayout drawer, Canvas canvas, int offset) {
		drawScrim(drawer, canvas, 0, offset, 1f - offset / (float) drawer.drawerWidth);
	}

	/**
	 * The content, which takes no touches while the drawer is open, darkens as the drawer opens.
	 */
	static void drawOverlay(ActionDrawerLayout drawer, Canvas canvas, int offset) {
		drawScrim(drawer, canvas, offset, drawer.getWidth(), offset / (float) drawer.drawerWidth);
	}

	private static void drawScrim(ActionDrawerLayout drawer, Canvas canvas, int left, int right,
			float darkness) {
		drawer.scrim.setBounds(left, 0, right, drawer.getHeight());
		drawer.scrim.setAlpha((int) (MAX_SCRIM_ALPHA * darkness));
		drawer.scrim.draw(canvas);
	}

	/**
	 * The shadow falls from the upper layer onto the lower one at the drawer's edge: onto the
	 * content when the drawer is on top, else onto the drawer. Without a drawable it is a
	 * gradient, darkest at the edge.
	 */
	static void drawDropShadow(ActionDrawerLayout drawer, Canvas canvas, int offset) {
		int far = drawer.contentFirst ? offset + drawer.dropShadowWidth : offset - drawer.dropShadowWidth;
		int left = Math.min(offset, far);
		int right = Math.max(offset, far);
		if (drawer.dropShadowDrawable != null) {
			drawer.dropShadowDrawable.setBounds(left, 0, right, drawer.getHeight());
			drawer.dropShadowDrawable.draw(canvas);
		} else {
			shadowPaint.setShader(new LinearGradient(offset, 0, far, 0, SHADOW_COLOR, Color.TRANSPARENT,
					Shader.TileMode.CLAMP));
			canvas.drawRect(left, 0, right, drawer.getHeight(), shadowPaint);
		}
	}

	/**
	 * The arrow sits at the drawer's edge, level with the anchor's centre, and slides out as the
	 * drawer opens. The drawing listener may change the canvas, source rect and paint; as for the
	 * children, its canvas changes apply only when it returns true.
	 */
	static void drawArrow(ActionDrawerLayout drawer, Canvas canvas, int offset, Rect src,
			Paint paint) {
		View anchor = drawer.arrowAnchor;
		if (anchor == null || (drawer.hideArrowOnThreshold && offset < drawer.drawerWidth)) {
			return;
		}
		Rect anchorRect = new Rect();
		anchor.getDrawingRect(anchorRect);
		drawer.offsetDescendantRectToMyCoords(anchor, anchorRect);

		float openness = offset / (float) drawer.drawerWidth;
		int width = drawer.arrowBitmap.getWidth();
		int height = drawer.arrowBitmap.getHeight();
		src.set(0, 0, (int) (width * accelerateInterpolator.getInterpolation(openness)), height);

		int saved = canvas.save();
		OnDrawingListener listener = drawer.onDrawingListener;
		if (listener != null && !listener.onArrowDrawing(canvas, openness, src, paint)) {
			canvas.restoreToCount(saved);
			saved = canvas.save();
		}
		int top = anchorRect.centerY() - src.height() / 2;
		canvas.drawBitmap(drawer.arrowBitmap, src,
				new Rect(offset - src.width(), top, offset, top + src.height()), paint);
		canvas.restoreToCount(saved);
	}
}
