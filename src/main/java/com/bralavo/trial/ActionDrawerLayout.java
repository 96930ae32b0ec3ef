/*
 * Hosts a content frame and a drawer frame, and tracks how far the drawer is open as one pixel
 * offset: 0 is closed and drawerWidth is fully open. Touches pass through onInterceptTouchEvent
 * and onTouchEvent, which find a horizontal drag and pass each x delta to the subclass's dragBy.
 * On release, animateOffset settles the offset with a Scroller that scrollStep advances frame by
 * frame until finishScroll. Within this class, the offset and drawerOpen change only through
 * setOffsetPixels, and state changes go to the listener through setDrawerState. Subclasses supply
 * geometry, gesture tests and overlay drawing through the abstract methods.
 */
package com.bralavo.trial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.bralavo.widget.action.ActionDrawer.Callback;
import com.bralavo.widget.action.ActionDrawer.DrawerMode;
import com.bralavo.widget.action.ActionDrawer.DrawerPosition;
import com.bralavo.widget.action.ActionDrawer.OnDrawerStateChangeListener;
import com.bralavo.widget.action.ActionDrawer.OnDrawingListener;
import com.bralavo.widget.action.__ActionDrawer_SavedState;

public abstract class ActionDrawerLayout extends ViewGroup {

	/**
	 * The five drawer states run from closed to open; DRAGGING holds while a finger moves the
	 * drawer.
	 */
	private static final int STATE_CLOSED = 0;
	private static final int STATE_CLOSING = 1;
	private static final int STATE_DRAGGING = 2;
	private static final int STATE_OPENING = 3;
	private static final int STATE_OPEN = 4;

	/**
	 * Upper bound, in milliseconds, on any settle animation.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	
	private final Action drawerAction = BralaVoSdk.getSettings();
	
	private static final int drawerId = DisplayUtils.getIdRes(ResourceIds.Id.DRAWER_CONTAINER);
	private static final int contentId = DisplayUtils.getIdRes(ResourceIds.Id.CONTENT_CONTAINER);

	
	private static final Interpolator scrollInterpolator = new ScrollInterpolator();
	
	/**
	 * An open drawer with an offset at or below this is snapped fully shut when a new touch
	 * arrives.
	 */
	private static final int closeThreshold = DisplayUtils.dpToPx(3);

	static final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

	public static final int DEFAULT_DROP_SHADOW_WIDTH = DisplayUtils.dpToPx(6);
	public static final DrawerMode DEFAULT_DRAWER_MODE = DrawerMode.WINDOW_OVERLAY;
	public static final DrawerPosition DEFAULT_DRAWER_POSITION = DrawerPosition.LEFT;
	public static final int DEFAULT_BEZEL_WIDTH = DisplayUtils.dpToPx(16);
	

	/**
	 * Changed only through setDrawerState, except in onRestoreInstanceState, which sets it
	 * directly without notifying the listener.
	 */
	private int drawerState = STATE_CLOSED;

	final Rect contentRect = new Rect();
	final Rect drawerRect = new Rect();

	final DrawerFrame drawerContainer;
	final DrawerFrame contentContainer;
	final ScrimDrawable scrim;

	private final int touchSlop;
	final int maxFlingVelocity;

	private final Scroller scroller;
	
	/**
	 * Below 1 this is a fraction of the measured width; otherwise it is a width in pixels (see
	 * onMeasure).
	 */
	private float drawerWidthFraction = 0.8f;
	/**
	 * Zero until the first exact measure pass.
	 */
	int drawerWidth;
	/**
	 * True exactly when offsetPixels is non-zero; kept in step by setOffsetPixels.
	 */
	boolean drawerOpen;

	boolean parallaxEnabled = true;
	private OnDrawerStateChangeListener onDrawerStateChangeListener;
	boolean dropShadowEnabled = true;
	Drawable dropShadowDrawable;
	int dropShadowWidth = DEFAULT_DROP_SHADOW_WIDTH;
	
	private boolean hardwareLayerEnabled = true;
	
	private DrawerMode drawerMode;

	/**
	 * Current drawer offset in pixels, from 0 (closed) to drawerWidth (open).
	 */
	int offsetPixels;
	Bitmap arrowBitmap;

	/**
	 * Guards against switching layer types twice, so enable and disable calls are idempotent.
	 */
	private boolean hardwareLayersActive;

	boolean bezelSwipeEnabled = true;
	int bezelSwipeWidth = DEFAULT_BEZEL_WIDTH;

	VelocityTracker velocityTracker;

	/**
	 * Posted once per frame while the Scroller runs, so each step queues the next one.
	 */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollStep();
		}
	};

	/**
	 * Set once a move passes the touch slop and isDragGesture; cleared by resetVelocityTracker.
	 */
	boolean dragging;
	float lastMotionX = -1;
	float downX;
	float lastMotionY = -1;
	
	private final Callback callback;
	View arrowAnchor;

	final Rect drawerTouchRect = new Rect();
	final Rect contentTouchRect = new Rect();
	/**
	 * Marks the current gesture as one this layout follows; onTouchEvent ignores events while it
	 * is false.
	 */
	private boolean touchStarted;
	boolean contentDisabled = true;
	boolean contentOverlayEnabled = false;
	private boolean drawerEnabled = true;
	boolean hideArrowOnThreshold = false;
	private boolean drawerFadeEnabled = true;
	
	OnDrawingListener onDrawingListener;
	float parallaxFactor = 0.25f;
	boolean contentSlideEnabled = true;
	/**
	 * Decides child order: the child added last draws on top, so true puts the drawer above the
	 * content.
	 */
	final boolean contentFirst;
	
	public ActionDrawerLayout(Context context, Callback callback, boolean contentFirst) {
		super(context);
		
		setFocusable(false);
		
		this.callback = callback;
		this.contentFirst = contentFirst;

		contentContainer = new DrawerFrame(context);
		contentContainer.setId(contentId);

		drawerContainer = new DrawerFrame(context);
		drawerContainer.setId(drawerId);
		
		// The callback must return the drawer view now.
		View drawer = callback.onCreateDrawerView();
		
		// The drawer fills its frame; the frame's own size comes from onMeasure.
		drawerContainer.addView(drawer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		if (contentFirst) {
			addView(contentContainer);
			addView(drawerContainer);
		} else {
			addView(drawerContainer);
			addView(contentContainer);
		}

		// Created with black as its colour; used by subclasses for dimming.
		scrim = new ScrimDrawable(Color.BLACK);

		touchSlop = DisplayUtils.getTouchSlop();
		maxFlingVelocity = DisplayUtils.getMaxFlingVelocity();
		scroller = new Scroller(context, scrollInterpolator);
		
	}

	/**
	 * If true, then enable edge swiping for opening the drawer.
	 * 
	 * @see #setBezelSwipeWidth
	 */
	public void setBezelSwipeEnabled(boolean enabled) {
		this.bezelSwipeEnabled = enabled;
	}

	/**
	 * The width of the drawer's bezel to accept edge swipes.
	 */
	public void setBezelSwipeWidth(int width) {
		this.bezelSwipeWidth = width;
	}

	/**
	 * Set whether the content takes no touches while the drawer is open, and whether it is then
	 * darkened by an overlay.
	 */
	public void setContentDisabledFlags(boolean disabled, boolean overlay) {
		contentDisabled = disabled;
		contentOverlayEnabled = overlay;
	}

	public ViewGroup getDrawerContainer() {
		return drawerContainer;
	}

	public ViewGroup getContentContainer() {
		return contentContainer;
	}

	/**
	 * Toggles the drawer open or closed.
	 * 
	 * @see #openDrawer
	 * @see #closeDrawer
	 * @see #isDrawerOpen
	 */
	public void toggleDrawer(boolean animate) {
		// A drawer in the DRAGGING state is neither opened nor closed by a toggle.
		if (drawerState == STATE_OPEN || drawerState == STATE_OPENING) {
			closeDrawerAnimated(animate);
		} else if (drawerState == STATE_CLOSED || drawerState == STATE_CLOSING) {
			openDrawer(animate);
		}
	}

	/**
	 * Opens the drawer.
	 * 
	 * @see #toggleDrawer
	 * @see #closeDrawer
	 * @see #isDrawerOpen
	 */
	public void openDrawer(boolean animate) {
		if (!drawerEnabled) {
			return;
		}
		// Before the first measure drawerWidth is 0, so only the state is set to OPEN; onLayout
		// then sets the offset to drawerWidth once the width is known.
		if (drawerWidth == 0 && drawerWidthFraction > 0) {
			setDrawerState(STATE_OPEN);
		} else {
			animateOffset(drawerWidth, 0, animate);
		}
	}

	/**
	 * Closes the drawer.
	 * 
	 * @see #toggleDrawer
	 * @see #openDrawer
	 * @see #isDrawerOpen
	 */
	public void closeDrawer() {
		// Always animates; use closeDrawerAnimated to choose.
		closeDrawerAnimated(true);
	}

	public void closeDrawerAnimated(boolean animate) {
		if (!drawerEnabled) {
			return;
		}
		animateOffset(0, 0, animate);
	}

	public void setDrawerEnabled(boolean enable) {
		if (enable == drawerEnabled) {
			return;
		}
		// The close runs before the flag is cleared, since closeDrawerAnimated returns at once
		// when the drawer is disabled.
		if (!enable && this.isDrawerOpen()) {
			closeDrawerAnimated(true);
		}	
		drawerEnabled = enable;
	}

	public boolean getDrawerEnabled() {
		return drawerEnabled;
	}

	/**
	 * Sets the drawer's width. Values below 1 are a fraction of the total
	 * view width, other values are pixels. Default is .8f.
	 */
	public void setDrawerWidth(float fraction) {
		// Takes effect at the next measure pass, where drawerWidth is recomputed.
		drawerWidthFraction = fraction;
		requestLayout();
		invalidate();
	}

	/**
	 * @return True if the the drawer is open.
	 * @see #openDrawer
	 * @see #closeDrawer
	 * @see #toggleDrawer
	 */
	public boolean isDrawerOpen(){
		return drawerOpen;
	}

	public void setParallaxEnabled(boolean enabled) {
		if (parallaxEnabled != enabled) {
			parallaxEnabled = enabled;
			requestLayout();
			invalidate();
		}
	}

	public void setParallaxFactor(float factor) {
		this.parallaxFactor = factor;
	}

	public float getParallaxFactor() {
		return parallaxFactor;
	}

	public boolean isParallaxEnabled() {
		return parallaxEnabled;
	}

	public void setContentSlideEnabled(boolean enabled) {
		contentSlideEnabled = enabled;
	}

	public int getDrawerState() {
		return drawerState;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		onDrawerStateChangeListener = listener;
	}
	
	public OnDrawerStateChangeListener getOnDrawerStateChangeListener(){
		return onDrawerStateChangeListener;
	}

	public void setOnDrawingListener(OnDrawingListener listener) {
		onDrawingListener = listener;
	}
	
	public OnDrawingListener getOnDrawingListener(){
		return onDrawingListener;
	}

	/**
	 * If true, then a drop shadow will be drawn over the content when the
	 * drawer is open.
	 */
	public void setDropShadowEnabled(boolean enabled) {
		dropShadowEnabled = enabled;
		invalidate();
	}

	/**
	 * @param drawable
	 *            A drawable with a shadow for use along the drawer's edge.
	 * 
	 * @see #setDropShadowEnabled
	 */
	public void setDropShadowDrawable(Drawable drawable) {
		dropShadowDrawable = drawable;
		invalidate();
	}

	/**
	 * Sets the width of the drop shadow.
	 */
	public void setDropShadowWidth(int width) {
		dropShadowWidth = width;
		invalidate();
	}

	/**
	 * Enables or disables the use of hardware layers when animating.
	 */
	public void setHardwareLayerEnabled(boolean enabled) {
		if (hardwareLayerEnabled != enabled) {
			hardwareLayerEnabled = enabled;
			drawerContainer.setHardwareLayersEnabled(enabled);
			contentContainer.setHardwareLayersEnabled(enabled);
			// Switches off any active layers at once; the next animation applies the new setting.
			disableHardwareLayers();
		}
	}

	private void setDrawerState(int drawerState) {
		// Repeated states are dropped, so the listener hears each transition only once.
		if (drawerState != this.drawerState) {
			int oldState = this.drawerState;
			this.drawerState = drawerState;
			if (onDrawerStateChangeListener != null){
				onDrawerStateChangeListener.onDrawerStateChange(oldState, drawerState);
			}
		}
	}

	public void setDrawerMode(DrawerMode mode) {
		this.drawerMode = mode;
	}
	
	public DrawerMode getDrawerMode() {
		return drawerMode;
	}
	
	public void setArrowAnchor(View anchorView) {
		arrowAnchor = anchorView;
		invalidate();
	}

	public void setHideArrowOnThreshold(boolean hideOnThreshold) {
		hideArrowOnThreshold = hideOnThreshold;
		invalidate();
	}

	/**
	 * Sets the enabled state of fading when the drawer is opened.
	 */
	public void setDrawerFadeEnabled(boolean enabled) {
		drawerFadeEnabled = enabled;
		invalidate();
	}

	public boolean getDrawerFadeEnabled() {
		return drawerFadeEnabled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, so every overlay below lands on top of both frames.
		super.dispatchDraw(canvas);
		
		drawerAction.perform();
		
		final int offset = offsetPixels;

		// Overlays are drawn only while the offset is non-zero. Each one draws over the previous:
		// content overlay, then fade, then shadow, then arrow bitmap.
		if (!drawerOpen) {
			return;
		}

		if (contentDisabled && contentOverlayEnabled) {
			drawOverlay(canvas, offset);
		}
		if (drawerFadeEnabled) {
			drawFade(canvas, offset);
		}

		if (dropShadowEnabled) {
			drawDropShadow(canvas, offset);
		}

		if (arrowBitmap != null) {
			drawArrow(canvas, offset);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int offsetPixels = this.offsetPixels;
		boolean result = false;
		if (child == contentContainer) {
			// Without content sliding, the content is clipped to the area the subclass reports for
			// the current offset, so it is not drawn under the drawer.
			if (!contentSlideEnabled) {
				final Rect r = getContentRect(offsetPixels);
				canvas.save();
				canvas.clipRect(r);
				result = drawChildWithEffects(canvas, child, drawingTime);
				canvas.restore();
			} else {
				result = drawChildWithEffects(canvas, child, drawingTime);
			}
		} else if (child == drawerContainer) {
			// The drawer is always clipped to its visible area, so only the part already pulled
			// out is drawn.
			final Rect r = getDrawerRect(offsetPixels);
			canvas.save();
			canvas.clipRect(r);
			result = drawChildWithEffects(canvas, child, drawingTime);
			canvas.restore();
		} else {
			result = drawChildWithEffects(canvas, child, drawingTime);
		}
		return result;
	}

	/**
	 * Lets the drawing listener change the canvas for the drawer or content frame. If the listener
	 * returns true its changes stay while the child draws; if false, the canvas is restored first,
	 * so its changes are dropped.
	 */
	private boolean drawChildWithEffects(Canvas canvas, View child, long drawingTime) {
		if (onDrawingListener != null) {
			// Open fraction; for example, an offset of 200 with an 800-pixel drawer gives 0.25.
			float fraction = offsetPixels / (float) drawerWidth;
			if (child == drawerContainer) {
				canvas.save();
				if (onDrawingListener.onDrawerDrawing(canvas, fraction)) {
					boolean result = super.drawChild(canvas, child, drawingTime);
					canvas.restore();
					return result;
				} else {
					canvas.restore();
					return super.drawChild(canvas, child, drawingTime);
				}
			} else if (child == contentContainer) {
				canvas.save();
				if (onDrawingListener.onContentDrawing(canvas, fraction)) {
					boolean result = super.drawChild(canvas, child, drawingTime);
					canvas.restore();
					return result;
				} else {
					canvas.restore();
					return super.drawChild(canvas, child, drawingTime);
				}
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/**
	 * Updates the offset and open flag; on a change between open and closed it also prepares or
	 * releases the drawer view.
	 */
	void setOffsetPixels(int offsetPixels) {
		if (offsetPixels != this.offsetPixels) {
			// Called before the field is updated, so the subclass can still read the old offset in
			// offsetPixels and the new one in the argument.
			notifyOffsetChanging(offsetPixels);
			this.offsetPixels = offsetPixels;
			boolean isOpen = drawerOpen;
			drawerOpen = offsetPixels != 0;
			if (isOpen != drawerOpen) {
				updateDrawerVisibility(drawerOpen);
			}
		}
	}
	
	/**
	 * On opening, the drawer view is created again if the frame has no child, and then handed to
	 * the callback for preparation. On closing, the arrow anchor is cleared.
	 */
	private void updateDrawerVisibility(boolean drawerOpen){
		if(drawerOpen) {
			//ensure the drawer view is attached
			View drawer = drawerContainer.getChildAt(0);
			if(drawer == null) {
				drawer = callback.onCreateDrawerView();
				drawerContainer.removeAllViews();
				drawerContainer.addView(drawer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			if(drawer != null) {
				callback.onPrepareDrawerView(drawer);
			}
		} else {
			arrowAnchor = null;
		}
		invalidate();
	}

	private void enableHardwareLayers() {
		// Hardware layers are used only on Honeycomb or later and only when enabled, and are set
		// once per animation or drag.
		if (CompatUtils.isHoneycombOrLater() && hardwareLayerEnabled && !hardwareLayersActive) {
			hardwareLayersActive = true;
			CompatUtils.setLayerType(contentContainer, LAYER_TYPE_HARDWARE, null);
			CompatUtils.setLayerType(drawerContainer, LAYER_TYPE_HARDWARE, null);
		}
	}

	private void disableHardwareLayers() {
		if (hardwareLayersActive) {
			hardwareLayersActive = false;
			CompatUtils.setLayerType(contentContainer, LAYER_TYPE_NONE, null);
			CompatUtils.setLayerType(drawerContainer, LAYER_TYPE_NONE, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// Only exact width and height specs are accepted; any other mode reaches the throw below.
		if (widthSpecMode == MeasureSpec.EXACTLY
				&& heightSpecMode == MeasureSpec.EXACTLY) {
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// For example, 0.8 at 1080 pixels wide gives 864, while 300 gives a fixed 300 pixels.
			drawerWidth = (int) (drawerWidthFraction < 1f ? drawerWidthFraction
					* widthSize
					: drawerWidthFraction);

			if (offsetPixels == -1) {
				// initialize only once
				setOffsetPixels(drawerWidth);
			}
			// The drawer is measured to drawerWidth and the content to the full width; both get
			// the full height.
			final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec,
					0, drawerWidth);
			final int drawerHeightSpec = getChildMeasureSpec(
					heightMeasureSpec, 0, heightSize);
			drawerContainer.measure(drawerWidthSpec, drawerHeightSpec);

			final int contentWidthSpec = getChildMeasureSpec(
					widthMeasureSpec, 0, widthSize);
			final int contentHeightSpec = getChildMeasureSpec(
					heightMeasureSpec, 0, heightSize);
			contentContainer.measure(contentWidthSpec, contentHeightSpec);

			setMeasuredDimension(widthSize, heightSize);
			return;
		}

		throw new IllegalArgumentException(
				"Wrong measure specification.  Requires exact specification.");
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		drawerAction.perform();
		
		layoutChildren(changed, l, t, r, b);
		// Keeps an open drawer fully open after a relayout changes drawerWidth, and applies an
		// open state set before measuring.
		if (getDrawerState() == STATE_OPEN) {
			setOffsetPixels(drawerWidth);
		}
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// Only in window overlay mode is the drawer padded by the top inset; the content frame
		// gets no padding.
		if (drawerMode == DrawerMode.WINDOW_OVERLAY) {
			drawerContainer.setPadding(0, insets.top, 0, 0);
		}
		return super.fitSystemWindows(insets);
	}

	/**
	 * Also ends any drag; it runs at the start of every settle animation.
	 */
	private void resetVelocityTracker() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Leaves the offset where it is, unlike finishScroll, which jumps to the end position.
	 */
	private void stopScroll() {
		removeCallbacks(scrollRunnable);
		scroller.abortAnimation();
		disableHardwareLayers();
	}

	private void finishScroll() {
		scroller.abortAnimation();
		final int finalX = scroller.getFinalX();
		setOffsetPixels(finalX);
		// The end position picks the state: 0 is closed, anything else is open.
		setDrawerState(finalX == 0 ? STATE_CLOSED : STATE_OPEN);
		disableHardwareLayers();
	}

	/**
	 * Moves the offset to target, animating when asked and when there is distance to cover;
	 * otherwise it jumps and sets the final state at once.
	 */
	void animateOffset(int target, int velocity, boolean animate) {
		if(!drawerEnabled) return;
		resetVelocityTracker();
		int offset = offsetPixels;
		final int dx = target - offset;
		if(dx != 0 && animate) {
			final int vx = Math.abs(velocity);
			int duration;
			// With a velocity the duration is four times the time at that speed: 300 pixels at
			// 1500 px/s gives 4 × 200 = 800 ms, capped to 600. All calls here pass 0.
			if (vx > 0) {
				duration = 4 * Math.round(1000 * Math.abs((float) dx / vx));
			} else {
				// Without a velocity the time scales with distance: closing 200 pixels of a
				// 400-pixel drawer takes 600 × 0.5 = 300 ms.
				duration = (int) (600 * Math.abs(dx / (float) drawerWidth));
			}
			duration = Math.min(duration, MAX_SETTLE_DURATION);
			// The sign of dx picks the direction: positive opens, negative closes.
			setDrawerState(dx > 0 ? STATE_OPENING : STATE_CLOSING);
			scroller.startScroll(offset, 0, dx, 0, duration);
			enableHardwareLayers();
			// Runs the first step at once rather than waiting a frame.
			scrollStep();
		} else {
			setOffsetPixels(target);
			setDrawerState(target == 0 ? STATE_CLOSED : STATE_OPEN);
			disableHardwareLayers();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		arrowAnchor = null;
	}

	/**
	 * Moves the offset to the Scroller's current x and posts itself for the next frame until the
	 * end position is reached; finishScroll then sets the final offset and state.
	 */
	private void scrollStep() {
		if (scroller.computeScrollOffset()) {
			final int oldX = offsetPixels;
			final int x = scroller.getCurrX();
			if (x != oldX) {
				setOffsetPixels(x);
			}
			if (x != scroller.getFinalX()) {
				// Uses the animation-frame callback where it exists, else a fixed 16 ms delay.
				if(CompatUtils.isJellyBeanOrLater()){
					CompatUtils.postOnAnimation(this, scrollRunnable);
				} else {
					postDelayed(scrollRunnable, 16);
				}
				return;
			}
		}
		finishScroll();
	}

	private boolean isNearClosed() {
		return offsetPixels <= closeThreshold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!drawerEnabled) {
			return false;
		}

		// The mask strips the pointer index, so multi-touch actions compare as their base action.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// A gesture is followed only if its DOWN passed shouldStartTracking. The flag stays set
		// until onTouchEvent sees UP or CANCEL, and each DOWN sets it afresh, since a gesture that
		// a child took never reaches onTouchEvent.
		if (!touchStarted || action == MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_DOWN) {
				touchStarted = shouldStartTracking(ev);
			}
			if (!touchStarted) {
				return false;
			}
		}

		// An almost-closed drawer is shut and any running animation stopped before the new touch
		// is judged.
		if (drawerOpen && isNearClosed()) {
			setOffsetPixels(0);
			stopScroll();
			setDrawerState(STATE_CLOSED);
		}

		// While the drawer is open with the content disabled, any event that shouldStartTracking
		// accepts is taken from the children.
		if (contentDisabled & drawerOpen && shouldStartTracking(ev)) {
			return true;
		}

		// Once a drag has begun, the rest of the gesture goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && dragging) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			lastMotionY = ev.getY();

			// Only a touch on the drawer stops a running animation, so it can be caught
			// mid-flight.
			if (isTouchOnDrawer(ev)) {
				setDrawerState(drawerOpen ? STATE_OPEN : STATE_CLOSED);
				stopScroll();
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float x = ev.getX();
			final float dx = Math.abs(x - lastMotionX);
			final float y = ev.getY();
			final float dy = Math.abs(y - lastMotionY);
			// A drag starts only when the horizontal move exceeds the slop and is larger than the
			// vertical one, so vertical scrolls reach the children.
			if (dx > touchSlop && dx > dy) {
				if (isDragGesture(ev)) {
					setDrawerState(STATE_DRAGGING);
					dragging = true;
					lastMotionX = x;
					lastMotionY = y;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Settles to the nearer end: with an 800-pixel drawer, an offset of 401 opens and 400
			// closes.
			animateOffset(offsetPixels > drawerWidth / 2 ? drawerWidth : 0, 0, true);
			break;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		// True only once dragging has begun on a tracked gesture.
		return touchStarted && dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!drawerEnabled) {
			return false;
		}
		
		if (!touchStarted) {
			return false;
		}

		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			if (isTouchOnDrawer(ev)) {
				stopScroll();
				enableHardwareLayers();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Repeats the slop test for gestures that reach this method without being intercepted,
			// such as those no child took.
			if (!dragging) {
				final float x = ev.getX();
				final float dx = Math.abs(x - lastMotionX);
				final float dy = Math.abs(ev.getY() - lastMotionY);
				if (dx > touchSlop && dx > dy) {
					if (isDragGesture(ev)) {
						setDrawerState(STATE_DRAGGING);
						dragging = true;
						lastMotionX = x;
					}
				}
			}
			if (dragging) {
				enableHardwareLayers();
				final float x = ev.getX();
				// Signed delta since the last event, so dragBy gets step-by-step movement, not
				// distance from the down point.
				final float dx = x - lastMotionX;
				lastMotionX = x;
				dragBy(dx);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The subclass decides where to settle; touchStarted is then cleared, so later events
			// are ignored until the next tracked down.
			endTouch(ev);
			touchStarted = false;
			break;
		}

		// Consumes every event of a tracked gesture, so the rest of the stream keeps arriving
		// here.
		return true;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		__ActionDrawer_SavedState state = new __ActionDrawer_SavedState(super.onSaveInstanceState());
		// An opening drawer is saved as visible, so restoring brings it back open.
		state.drawerVisible = drawerState == STATE_OPEN || drawerState == STATE_OPENING;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable in) {
		__ActionDrawer_SavedState state = (__ActionDrawer_SavedState) in;
		super.onRestoreInstanceState(state.getSuperState());
		// The offset is not restored here; onLayout sets it to drawerWidth when the state is OPEN.
		drawerState = state.drawerVisible ? STATE_OPEN : STATE_CLOSED;
	}

	public void setArrowBitmap(Bitmap bitmap) {
		arrowBitmap = bitmap;
	}

	// Event Handling

	abstract boolean shouldStartTracking(MotionEvent event);

	/**
	 * Decides whether a down event lands on the drawer, so that touch may stop a running
	 * animation.
	 */
	abstract boolean isTouchOnDrawer(MotionEvent event);

	abstract boolean isDragGesture(MotionEvent event);
	
	/**
	 * Receives the signed x delta of each move while dragging.
	 */
	abstract void dragBy(float dx);
	
	/**
	 * Called on UP or CANCEL in onTouchEvent to settle the drawer.
	 */
	abstract void endTouch(MotionEvent event);
	

	// Child Layout

	abstract Rect getDrawerRect(int offsetPixels);

	/**
	 * Used to clip the content when content sliding is off.
	 */
	abstract Rect getContentRect(int offsetPixels);

	/**
	 * Called from onLayout before an open drawer's offset is reset.
	 */
	abstract void layoutChildren(boolean changed, int l, int t, int r, int b);

	// Renderring
	abstract void drawArrow(Canvas canvas, int offsetPixels);

	/**
	 * Called only while the drawer is open and drop shadows are enabled.
	 */
	abstract void drawDropShadow(Canvas canvas, int offsetPixels);

	abstract void drawFade(Canvas canvas, int offsetPixels);	
	
	/**
	 * Called only when the content is disabled and its overlay is enabled.
	 */
	abstract void drawOverlay(Canvas canvas, int offsetPixels);
	

	// Events

	abstract void notifyOffsetChanging(int offsetPixels);

}
