/*
 * A vertical wheel picker: a view group that shows a window of adapter items around a centre
 * selection row, with optional static views pinned to the left and right. Finger drags go from
 * onTouchEvent through scrollByDelta into scrollWheelBy. Flings and snaps run in ScrollRunner,
 * which posts itself each frame and feeds pixel deltas into the same scrollWheelBy path.
 * scrollWheelBy shifts the children, moves views that leave the top or bottom into recycledViews,
 * refills the opposite edge, and recomputes the selection from the child under the vertical
 * centre. WheelBackground paints the frame, face and fade gradients into a cached bitmap that is
 * rebuilt after colour or bounds changes.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralavo.graphics.drawable.FastBitmapDrawable;
import com.bralavo.interfaces.WheelInterfaces.Adapters.WheelAdapterInterface;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelItemSelectedListener;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelScrollListener;
import com.bralavo.interfaces.WheelInterfaces.Views.WheelSpinnerInterface;
import com.bralavo.trial.ActionDrawerAttributes;
import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.TintDrawableWrapper;

import java.util.LinkedList;

/**
 * Children are kept in adapter order, so child i shows adapter position (firstIndex + i) modulo
 * the count. onDown stops a running scroll and onFling starts one, while drags are applied
 * directly from onTouchEvent rather than from onScroll.
 */
public class WheelSpinner extends ViewGroup
		implements OnGestureListener, WheelSpinnerInterface {
	/**
	 * Horizontal gap kept at both the left and right edges; onMeasure counts it twice in the
	 * wanted width, and layoutItem subtracts it from the item rect.
	 */
	private static final int edgePadding = DisplayUtils.dpToPx(5);

	private final Action frameTicker = BralaVoSdk.getSettings();

	// Default style resource ID, shared by all wheels
	private static final int defStyleRes = DisplayUtils.resolveResource(ResourceIds.Style.wheelSpinnerStyle);

	/* Drawn around selected item to highlight it. */
	private Drawable selectorDrawable;

	// True to draw the selector above the items, false to draw behind
	private boolean selectorOnTop;

	// Size of single item in pixels
	private int itemHeight;

	/* True to enable text shadow on selected item. */
	private boolean textShadowEnabled;

	/* Padding rect used for positioning items inside the wheel. */
	private final Rect itemBounds = new Rect();

	/* Temp rect used for holding layout gravity bounds. */
	private final Rect gravityBounds = new Rect();

	/* Detects gestures on the view. */
	private GestureDetector gestureDetector;

	/* Animation time for smooth scrolling and jumping to selection. */
	private int animationDuration = 400;

	// Num of items visible at a given time
	private int visibleItems;

	// Gravity of the items inside their bounds
	private int gravity;

	/* Background drawable with face, frame and fade gradients. */
	private WheelBackground background;

	/* Last Y coordinate of the touch. */
	private float touchY;

	/* True if wheel is snapping to an item. */
	private boolean settling;

	/* True until the first scroll after a touch down. */
	private boolean touchDown;

	/* True if the items have moved past an edge of the wheel; stops the running scroll. */
	private boolean edgeReached;

	/* True if dragging with finger. */
	private boolean dragging;

	/* True to report selection changes while scrolling. */
	private boolean callbackDuringFling = true;

	/* True while selection callbacks are deferred. */
	private boolean scrollPending;

	// Used to prevent re-entry in layoutWheel
	private boolean layouting;

	// True while laying out children
	private boolean inLayout;

	// Represents Y position for first item in wheel
	private int topOffset;

	/**
	 * May be null until setAdapter, in which case onMeasure keeps the default size and layoutWheel
	 * does nothing; dataObserver is registered with it only while the wheel is attached.
	 */
	private WheelAdapterInterface adapter;

	/**
	 * Adapter positions of the first and last attached children; on an empty wheel lastIndex
	 * starts one below firstIndex, so the first fillBelow step lands on the selection.
	 */
	private int firstIndex, lastIndex;

	// Adapter position of the current or pending selection.
	private int selectedPosition = 0;

	// Adapter position of the last committed selection, -1 if none.
	private int lastNotifiedPosition = -1;

	/* Drives the scrolling animation */
	private ScrollRunner flinger = new ScrollRunner();

	// View recycler
	private final LinkedList<View> recycledViews = new LinkedList<View>();

	/* View placed at left of wheel. */
	private View leftStaticView = null;

	/* View placed at right of wheel. */
	private View rightStaticView = null;

	/**
	 * Either listener may be null; every call site checks before invoking it.
	 */
	private OnWheelItemSelectedListener onItemSelectedListener;
	private OnWheelScrollListener onScrollListener;

	/**
	 * A change and an invalidation both just request a layout, and onLayout answers by recycling
	 * every child and refilling from selectedPosition; setNotifyOnChange(false) silences both.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (notifyOnChange) requestLayout();
		}

		@Override
		public void onInvalidated() {
			if (notifyOnChange) requestLayout();
		}
	};

	/**
	 * Ends the deferral of selection callbacks after a short delay.
	 */
	private Runnable idleCallback = new Runnable() {
		@Override
		public void run() {
			// The flag is cleared first because finishDeferredScroll reports nothing while
			// scrollPending is set.
			scrollPending = false;
			finishDeferredScroll();
		}
	};

	/*
	 * Whether data set changes request a new layout.
	 */
	private boolean notifyOnChange = true;

	public WheelSpinner(Context context) {
		this(context, null);
	}

	public WheelSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Scroll bars and fading edges are turned off; the top and bottom fades come from
	 * WheelBackground's gradients instead, and long presses are not detected.
	 */
	public WheelSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setStaticTransformationsEnabled(true);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
		initAttributes(context, attrs, defStyle);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		ActionDrawerAttributes attributes = AttributeMapCache.getInstance(ActionDrawerAttributes.class);
		// Attribute values are resolved from the XML attrs first, then the defStyle theme
		// attribute, then the shared defStyleRes style.
		TypedArray a = context.obtainStyledAttributes(attrs, attributes.getAttributeIds(), defStyle, defStyleRes);
		int frameColor = attributes.getSeparatorColor(a);
		int faceColor = attributes.getBackgroundColor(a);
		background = new WheelBackground(frameColor, faceColor);
		setBackgroundDrawable(background);
		selectorDrawable = attributes.getHandleDrawable(a);
		// Tinting runs right after the selector is read, because setSelectorDrawableTint does
		// nothing while selectorDrawable is null.
		setSelectorDrawableTint(attributes.getHighlightColor(a));
		selectorOnTop = attributes.isShadowEnabled(a);
		gravity = attributes.getGravity(a);
		int leftViewId = attributes.getIconResourceId(a);
		// A resource ID of zero or less means no static view. The inflated views get no parent and
		// are never added as children, so the wheel measures, lays out and draws them itself.
		if (leftViewId > 0) {
			leftStaticView = LayoutInflater.from(context).inflate(leftViewId, null);
		}
		int rightViewId = attributes.getTextResourceId(a);
		if (rightViewId > 0) {
			rightStaticView = LayoutInflater.from(context).inflate(rightViewId, null);
		}
		// visibleItems sets the wanted height, which is itemHeight times this count.
		setVisibleItems(attributes.getGravityLevel(a));
		textShadowEnabled = attributes.isAnimationEnabled(a);
		// The TypedArray is recycled after the last attribute read.
		a.recycle();
	}

	/**
	 * WheelBackground marks its bitmap dirty only when the colour really changes, and invalidate
	 * makes the next draw rebuild it.
	 */
	@Override
	public void setFaceColor(int faceColor) {
		background.setFaceColor(faceColor);
		invalidate();
	}

	@Override
	public int getFaceColor() {
		return background.getFaceColor();
	}

	@Override
	public void setFrameColor(int frameColor) {
		background.setFrameColor(frameColor);
		invalidate();
	}

	@Override
	public int getFrameColor() {
		return background.getFrameColor();
	}

	/**
	 * Both layers change before a single invalidate, so the bitmap is rebuilt once.
	 */
	@Override
	public void setColors(int frameColor, int faceColor) {
		background.setFrameColor(frameColor);
		background.setFaceColor(faceColor);
		invalidate();
	}

	@Override
	public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener l) {
		onItemSelectedListener = l;
	}

	@Override
	public OnWheelItemSelectedListener getOnWheelItemSelectedListener() {
		return onItemSelectedListener;
	}

	@Override
	public void setOnWheelScrollListener(OnWheelScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public OnWheelScrollListener getOnWheelScrollListener() {
		return onScrollListener;
	}

	@Override
	public void setCallbackDuringFling(boolean callbackDuringFling) {
		this.callbackDuringFling = callbackDuringFling;
	}

	@Override
	public void setAdapter(WheelAdapterInterface adapter) {
		// The adapter is observed only while the wheel is attached; onAttachedToWindow registers it.
		if (this.adapter != null && isAttachedToWindow()) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		this.adapter = adapter;
		// Precondition: the new adapter must not be null while the wheel is attached, since it is
		// dereferenced here.
		if (isAttachedToWindow()) adapter.registerDataSetObserver(dataObserver);
		// Existing children are not cleared here; onLayout recycles all of them and refills from
		// selectedPosition with the new adapter.
		requestLayout();
	}

	@Override
	public WheelAdapterInterface getAdapter() {
		return adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no children there is nothing to drag, so the event is reported as unhandled.
		if (getChildCount() == 0)
			return false;
		// The detector sees every event first, so onDown can stop a running scroll and onFling can
		// start one; its result is what this method returns.
		boolean handled = gestureDetector.onTouchEvent(event);
		final int slop = DisplayUtils.getTouchSlop();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchY = event.getY();
				dragging = false;
				break;
			// If the detector has just started a fling on this UP, the scroller is busy and
			// ScrollRunner snaps when the fling ends; otherwise the wheel snaps right away.
			case MotionEvent.ACTION_UP:
				snapIfIdle();
				break;
			case MotionEvent.ACTION_MOVE:
				ViewParent parent = getParent();

				if (parent != null) {
					// Once the finger moves, ancestors such as scrolling containers are told not
					// to intercept the rest of the gesture.
					parent.requestDisallowInterceptTouchEvent(true);
				}

				float eventY = event.getY();
				// deltaY is positive when the finger moves up. For example, touchY 200 and eventY
				// 180 give deltaY 20, which scrollByDelta turns into a child offset of -20.
				int deltaY = (int) (touchY - eventY);

				// Nothing scrolls until the movement passes the touch slop; touchY is reset at
				// that point, so the slop distance is not applied as a jump.
				if (!dragging) {
					if (Math.abs(deltaY) > slop) {
						dragging = true;
						if (onScrollListener != null) {
							onScrollListener.onScrollStarted(this);
						}
						touchY = event.getY();
					}
				} else if (deltaY != 0) {
					scrollByDelta(deltaY);
					// touchY is left unchanged when the truncated delta is zero, so moves of less
					// than a pixel add up until they reach a whole pixel.
					touchY = event.getY();
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				cancelTouch();
				break;
		}

		return handled;
	}

	private void cancelTouch() {
		snapIfIdle();
	}

	/**
	 * The snap is skipped while the scroller runs, because finishScroll(true) snaps once the
	 * animation ends.
	 */
	private void snapIfIdle() {
		if (flinger.scroller.isFinished()) {
			snapToItem();
		}
	}

	/**
	 * Picks the child under the vertical centre. When the centre falls in no child, it picks the
	 * first child if that child lies wholly below the centre, otherwise the last child. It then
	 * scrolls so the child's centre meets the wheel centre. Example: height 300 gives centre 150;
	 * a child spanning 120 to 160 has centre 140, giving offset 10 and a 10 px downward scroll.
	 */
	private void snapToItem() {
		final int center = getCenterOfWheel();
		int index = getChildIndexAt(center);
		View target = null;
		if (index < 0) {
			View first = getChildAt(0);
			View last = getChildAt(getChildCount() - 1);
			// Handle boundary case using offset in view.
			target = (getItemTop(first) > center) ? first : last;
		} else {
			target = getChildAt(index);
		}

		if (target == null) return;

		final int targetCenter = getViewCenter(target);
		final int offset = center - targetCenter;

		// A zero offset means the item is already centred, so the scroll ends without an
		// animation.
		if (offset != 0) {
			flinger.scrollAnimated(offset);
		} else {
			onScrollEnd();
		}
	}

	/**
	 * Reached from finishScroll(false) and from snapToItem once no offset remains. onDown calls
	 * flinger.stop(false), so the scroll listener also hears onScrollFinished at each touch down.
	 */
	private void onScrollEnd() {
		settling = false;
		if (scrollPending) {
			scrollPending = false;
			// scrollPending is cleared before the call because notifySelectionChanged stays silent
			// while it is set.
			notifySelectionChanged();
		}

		if (onScrollListener != null) {
			onScrollListener.onScrollFinished(this);
		}

		invalidate();
	}

	private void finishDeferredScroll() {
		if (!scrollPending) {
			notifySelectionChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets a default size first, which stays when there is no adapter or the
		// adapter is empty.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		WheelAdapterInterface adapter = this.adapter;

		if (adapter == null || adapter.getCount() == 0) {
			return; // Leave the size as specified.
		}

		int left_w = 0;
		int left_h = 0;
		int right_w = 0;
		int right_h = 0;

		View left = leftStaticView;

		if (left != null) {
			measureLeftView(widthMeasureSpec, heightMeasureSpec);
			left_w = left.getMeasuredWidth();
			left_h = left.getMeasuredHeight();
		}

		View right = rightStaticView;

		if (right != null) {
			measureRightView(widthMeasureSpec, heightMeasureSpec);
			right_w = right.getMeasuredWidth();
			right_h = right.getMeasuredHeight();
		}

		// A fresh view for position 0 is measured to find the item height; every other position is
		// then measured against that height in attachView.
		final View view = adapter.getView(0, null, this);

		measureItem(view, widthMeasureSpec, heightMeasureSpec);

		final int child_w = view.getMeasuredWidth();
		// itemHeight is the largest of the position 0 view's measured height and the two static
		// views' heights.
		itemHeight = Math.max(view.getMeasuredHeight(), Math.max(left_h, right_h));

		// Example with edgePadding 10 px: a 100 px item, a 40 px left view and no right view ask
		// for a width of 100 + 40 + 0 + 20 = 160 px; an itemHeight of 40 with 5 visible items asks
		// for a height of 200.
		final int pad_w = 2 * edgePadding;
		final int total_w = child_w + left_w + right_w + pad_w;
		final int h = getItemHeight() * visibleItems;

		// resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
		setMeasuredDimension(
			resolveSize(total_w, widthMeasureSpec),
			resolveSize(h, heightMeasureSpec));
	}

	/**
	 * Measure right of wheel view
	 */
	private void measureRightView(int widthMeasureSpec, int heightMeasureSpec) {
		View right = rightStaticView;

		if (right == null) return;

		ViewGroup.LayoutParams lp = right.getLayoutParams();

		// Views inflated without a parent have no layout params, so WRAP_CONTENT params are
		// assigned once and then kept on the view.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			right.setLayoutParams(lp);
		}

		// No padding is subtracted, so a static view may take the whole space offered to the
		// wheel.
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
		right.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Measure left of wheel view
	 */
	private void measureLeftView(int widthMeasureSpec, int heightMeasureSpec) {
		View left = leftStaticView;

		if (left == null) return;

		ViewGroup.LayoutParams lp = left.getLayoutParams();

		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			left.setLayoutParams(lp);
		}

		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
		int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
		left.measure(childWidthSpec, childHeightSpec);
	}

	private void measureItem(View view, int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();

		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		// The static views, edge padding and view padding are taken from the available width.
		final int paddingH = (leftStaticView != null ? leftStaticView.getMeasuredWidth() : 0) +
				(rightStaticView != null ? rightStaticView.getMeasuredWidth() : 0) +
				edgePadding * 2 +
				getPaddingRight() +
				getPaddingLeft();
		// Vertical padding is removed from the height offered to the item. The horizontal figure
		// above relies on the static views having been measured first, which onMeasure does before
		// calling here.
		final int paddingV = getPaddingTop() + getPaddingBottom();
		final int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, paddingH, lp.width);
		final int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height);
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * While either flag is set, a layout request, including one from dataObserver, is dropped
	 * rather than queued.
	 */
	@Override
	public void requestLayout() {
		// Skip layout requests while laying out or scrolling
		if (!layouting && !inLayout)
			super.requestLayout();
	}

	/**
	 * When false, adapter changes do not request a layout and show up only at the next layout from
	 * some other cause.
	 */
	void setNotifyOnChange(boolean notifyOnChange) {
		this.notifyOnChange = notifyOnChange;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// clearChildren moves every child to the recycler, so each layout pass refills from
		// selectedPosition and drops any scroll offset that was not snapped. inLayout also makes
		// fillAbove start from topOffset and makes layoutItem use the measured width.
		inLayout = true;
		clearChildren();
		layoutWheel(r - l, b - t);
		inLayout = false;
	}

	/**
	 * Builds the children around selectedPosition when the wheel is empty, fills down and then up,
	 * reports the selection, and places the static views.
	 */
	private void layoutWheel(int width, int height) {
		if (adapter == null)
			return;

		if (layouting) {
			return;
		}

		boolean wasLayouting = layouting;

		layouting = true;
		try {
			// For an empty wheel, the selected item is centred: height 200 and itemHeight 40 give
			// topOffset 80, so the selected row spans 80 to 120 around centre 100.
			if (getChildCount() == 0) {
				// Determine the view height for all children
				final int itemHeight = getItemHeight();
				// Centered on indicator
				topOffset = getCenterOfWheel() - (itemHeight / 2);
				// Validate or reset the selection position
				if (selectedPosition >= adapter.getCount())
					selectedPosition = adapter.getCount() - 1;
				// With an empty adapter the clamp above leaves -1, and this check resets it to 0.
				if (selectedPosition < 0)
					selectedPosition = 0;
				// Seeding lastIndex one below firstIndex makes the first fillBelow step place
				// selectedPosition itself at topOffset.
				firstIndex = selectedPosition;
				lastIndex = selectedPosition - 1;
				// Forgetting the last reported position makes the notifySelectionChanged below
				// report the selection again after every rebuild.
				lastNotifiedPosition = -1;
			}

			// Insert and layout items below the selection
			fillBelow();

			// Insert and layout items above the selection, but only
			// when the selection is not the first item or the adapter is cyclical.
			if (selectedPosition != 0 || adapter.isCyclical()) {
				// Besides prepending items, fillAbove stores the first child's new top in
				// topOffset.
				fillAbove();
			}

			notifySelectionChanged();

			// Layout static views. Ensure left and right views are
			// in the center of wheel, centered vertically.
			layoutStaticViews();

		} finally {
			if (!wasLayouting) {
				layouting = false;
			}
		}
	}

	private void layoutStaticViews() {

		// layout left view
		View left = leftStaticView;

		if (left != null) {
			int left_w = left.getMeasuredWidth();
			int left_h = left.getMeasuredHeight();
			// The left view sits edgePadding from the left edge and is centred vertically: centre
			// 100 and height 30 give top 85 and bottom 115.
			int l = edgePadding;
			int t = getCenterOfWheel() - left_h / 2;
			int r = l + left_w;
			int b = t + left_h;
			left.layout(l, t, r, b);
		}

		// layout right view
		View right = rightStaticView;

		if (right != null) {
			int right_w = right.getMeasuredWidth();
			int right_h = right.getMeasuredHeight();
			// The right view is anchored edgePadding from the right edge of the current width,
			// with the same vertical centring.
			int r = getWidth() - edgePadding;
			int l = r - right_w;
			int t = getCenterOfWheel() - right_h / 2;
			int b = t + right_h;
			right.layout(l, t, r, b);
		}
	}

	private int getItemHeight() {
		return itemHeight;
	}

	/**
	 * This is the centre of the full view height, padding ignored; selection, snapping, the
	 * selector and the static views all use this line.
	 */
	private int getCenterOfWheel() {
		return getHeight() / 2;
	}

	private static int getViewCenter(View v) {
		return v.getTop() + v.getHeight() / 2;
	}

	/**
	 * The selector is drawn before or after the children according to selectorOnTop. The static
	 * views are drawn last, so they appear over both the children and the selector.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!selectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		if (selectorOnTop) {
			drawSelector(canvas);
		}
		frameTicker.perform();

		drawStaticViews(canvas);
	}

	/**
	 * The static views are not children, so each is drawn by translating the canvas to its
	 * laid-out position and calling draw; save and restore undo the translation.
	 */
	private void drawStaticViews(Canvas canvas) {
		View left = leftStaticView;

		if (left != null) {
			// This shadow uses a 1 px vertical offset, against 2 px for the highlighted item, and
			// applyTextShadow applies it only when textShadowEnabled is set.
			if (left instanceof TextView) applyTextShadow(left, true, 1f, 0x40FFFFFF);
			canvas.save();
			canvas.translate(left.getLeft(), left.getTop());
			left.draw(canvas);
			canvas.restore();
		}

		View right = rightStaticView;

		if (right != null) {
			if (right instanceof TextView) applyTextShadow(right, true, 1f, 0x40FFFFFF);
			canvas.save();
			canvas.translate(right.getLeft(), right.getTop());
			right.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The selector spans the full width and 1.4 times the item height around the centre.
	 * itemHeight 40 gives halfHeight (40 / 2) × 1.4 = 28, so the bounds run from centre − 28 to
	 * centre + 28.
	 */
	private void drawSelector(Canvas canvas) {
		final Drawable selector = selectorDrawable;

		if (selector == null) {
			return;
		}
		// selector scaling factor, 1.4 = 40% larger than default
		final double factor = 1.4;
		final int centerY = getCenterOfWheel();
		final int halfHeight = (int) ((getItemHeight() / 2) * factor);
		final int lpX = 0;
		final int lpY = centerY - halfHeight;
		final int rpX = getWidth();
		final int rpY = centerY + halfHeight;
		selector.setBounds(lpX, lpY, rpX, rpY);
		selector.draw(canvas);
	}

	/**
	 * Accepting the selector lets its invalidations through the drawable callback redraw this
	 * view.
	 */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == selectorDrawable || super.verifyDrawable(who);
	}

	/**
	 * The callback and the data observer are attached here and removed in onDetachedFromWindow, so
	 * the adapter does not reach a detached wheel through dataObserver.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (selectorDrawable != null) {
			selectorDrawable.setCallback(this);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (selectorDrawable != null) {
			selectorDrawable.setCallback(null);
		}

		Adapter adapter = getAdapter();

		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}

	}

	/**
	 * Moves the drawable callback from the old selector to the new one. Passing the current
	 * drawable does nothing, and no invalidate is issued here.
	 */
	void setSelectorDrawable(Drawable d) {
		if (d == selectorDrawable) {
			return;
		}
		if (selectorDrawable != null) {
			selectorDrawable.setCallback(null);
		}
		if (d != null) {
			d.setCallback(this);
		}
		this.selectorDrawable = d;
	}

	/**
	 * An existing TintDrawableWrapper is retinted in place, even with 0. Any other drawable is
	 * wrapped only for a non-zero colour, so 0 leaves an unwrapped selector as it is.
	 */
	void setSelectorDrawableTint(int color) {
		if (selectorDrawable != null) {
			if (selectorDrawable instanceof TintDrawableWrapper) {
				((TintDrawableWrapper) selectorDrawable).setTintColor(color);
			} else if (color != 0) {
				setSelectorDrawable(new TintDrawableWrapper(selectorDrawable, color));
			}
		}
	}

	/**
	 * The replaced view was never a child, so nothing is removed; the new view is measured and
	 * placed during the requested layout.
	 */
	@Override
	public void setLeftStaticView(View view) {
		leftStaticView = view;
		requestLayout();
	}

	@Override
	public void setRightStaticView(View view) {
		rightStaticView = view;
		requestLayout();
	}

	@Override
	public View getLeftStaticView() {
		return leftStaticView;
	}

	@Override
	public View getRightStaticView() {
		return rightStaticView;
	}

	/**
	 * Returns the index of the child whose span contains y, with the top included and the bottom
	 * excluded, or -1 when y falls outside every child. Children at 80–120 and 120–160 put y 120
	 * in the second.
	 */
	private int getChildIndexAt(int y) {
		final int count = getChildCount();

		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);

			if (y >= getItemTop(child) && y < getItemBottom(child)) {
				return i;
			}
		}
		return -1;
	}

	// Remove off-center children and recycle them
	private void recycleEdgeViews(boolean down) {
		int childCount = getChildCount();
		final WheelAdapterInterface adapter = this.adapter;
		final int count = adapter.getCount();
		View child;
		// down means the delta was negative and the items moved up. Children leaving through the
		// top are then removed and firstIndex advances; in the other direction, children leaving
		// through the bottom are removed and lastIndex steps back.
		if (down) {
			// Recycling stops once lastIndex is the final adapter position or at most one child
			// remains; the loop below also stops at one child.
			if (lastIndex == count - 1 || childCount <= 1) {
				return;
			}
			child = getChildAt(0);
			// Find off-screen view
			while (child != null && getItemBottom(child) < 0) {
				// A child is removed only when its whole span is above 0, so a partly visible item
				// stays attached.
				removeViewInLayout(child);
				--childCount;
				recycledViews.addLast(child);
				++firstIndex;
				// Circular wrap around array bounds
				if (adapter.isCyclical()) {
					// Cyclical example: with count 10, firstIndex 9 becomes 10 after the increment
					// and then 0 after the modulo.
					firstIndex %= count;
				}
				child = childCount > 1 ? getChildAt(0) : null;
			}

		} else {
			// Mirrors the downward case: nothing is removed once firstIndex is 0 or at most one
			// child remains.
			if (firstIndex == 0 || childCount <= 1) {
				return;
			}
			child = getChildAt(childCount - 1);
			// Find off-screen view
			while (child != null && getItemTop(child) > getHeight()) {
				removeViewInLayout(child);
				--childCount;
				recycledViews.addLast(child);
				--lastIndex;
				// Circular wrap around array bounds
				if (adapter.isCyclical()) {
					// With count 10, lastIndex 0 becomes -1 after the decrement and then 9 after
					// wrapping.
					while (lastIndex < 0) {
						lastIndex += count;
					}
				}
				child = childCount > 1 ? getChildAt(childCount - 1) : null;
			}
		}
	}

	/**
	 * Attach child views for missing index values between topOffset
	 * and view height boundary.
	 */
	private void fillBelow() {
		View view;
		int offset;

		// An empty wheel starts filling at topOffset. Otherwise filling continues from the last
		// child's bottom, and topOffset is resynced to the first child's top.
		if (getChildCount() == 0) {
			offset = topOffset;

		} else {
			offset = getItemBottom(getChildAt(getChildCount() - 1));
			topOffset = getItemTop(getChildAt(0));
		}

		final WheelAdapterInterface adapter = this.adapter;
		final boolean cyclical = adapter.isCyclical();
		final int count = adapter.getCount();

		// Filling stops once the next item would start at or below the view height, so the last
		// item may be only partly visible.
		while (offset < getHeight()) {
			++lastIndex;
			if (lastIndex < 0)
				lastIndex = 0;

			// Cyclical adapters wrap, so with count 10, lastIndex 10 becomes 0. Other adapters
			// clamp lastIndex back to count − 1 and stop, leaving empty space below.
			if (cyclical && count > 0) {
				lastIndex %= count;
			} else if (lastIndex >= count) {
				lastIndex = count - 1;
				return;
			}

			// A recycled view is passed to the adapter as the view to reuse, and the flag tells
			// attachView whether measuring can be skipped.
			final View cachedView = getCachedView();
			final boolean recycled = (cachedView != null);
			view = adapter.getView(lastIndex, cachedView, this);
			// flags 0 appends the view at the end of the child list, matching the top-to-bottom
			// order.
			attachView(view, 0, recycled);
			layoutItem(view, offset);
			offset += getItemSpan(view);
		}
	}

	/**
	 * Prepends items while the first item's top is below 0, stepping firstIndex back and wrapping
	 * it for cyclical adapters, then stores the reached top in topOffset.
	 */
	private void fillAbove() {
		if (getChildCount() <= 0) {
			return;
		}
		final WheelAdapterInterface adapter = this.adapter;
		final int count = adapter.getCount();
		final boolean cyclical = adapter.isCyclical();

		int view_t;
		// During onLayout the children come only from fillBelow starting at topOffset, so
		// topOffset equals the first child's top; during scrolling the child's own top is read.
		if (inLayout) {
			view_t = topOffset;
		} else {
			view_t = getItemTop(getChildAt(0));
		}

		while (view_t > 0) {
			--firstIndex;
			if (firstIndex < 0) {
				if (!cyclical) {
					// A non-cyclical adapter stops at position 0, and firstIndex is reset to 0 so
					// it still names the first attached child.
					firstIndex = 0;
					break;
				}
				// Circular wrap around array bounds
				while (firstIndex < 0) {
					firstIndex += count;
				}
			}

			final View cachedView = getCachedView();
			final boolean recycled = (cachedView != null);
			final View view = adapter.getView(firstIndex, cachedView, this);
			// flags 1 inserts the view at child index 0. The item is laid out after its span is
			// subtracted so its bottom meets the previous top: view_t 80 and a span of 40 place it
			// at 40 to 80.
			attachView(view, 1, recycled);
			view_t -= getItemSpan(view);
			layoutItem(view, view_t);
		}
		topOffset = view_t;
	}

	/**
	 * Applies or clears the text shadow of an item.
	 */
	private void highlightView(View view, boolean visible) {
		applyTextShadow(view, visible, 2f, 0x40FFFFFF);
	}

	/**
	 * Sets the paint's shadow layer directly, so the change shows at that view's next draw, and a
	 * zero radius clears it. Views that are not TextViews are left alone, as is everything when
	 * textShadowEnabled is false.
	 */
	private void applyTextShadow(View view, boolean visible, float dy, int shadowColor) {
		if (view == null || !textShadowEnabled) {
			return;
		}
		if (view instanceof TextView) {
			if (visible) {
				((TextView) view).getPaint().setShadowLayer(1f, 0f, dy, shadowColor);
			} else {
				((TextView) view).getPaint().setShadowLayer(0f, 0f, 0f, 0);
			}
		}
	}

	/**
	 * Each child draw recomputes the centred child, so the highlight follows scrolling without
	 * stored state. Every other child has its shadow cleared, which also resets recycled views.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final int center = getCenterOfWheel();
		final int selectedIndex = getChildIndexAt(center);
		final int childIndex = indexOfChild(child);
		highlightView(child, childIndex == selectedIndex);
		return super.drawChild(canvas, child, drawingTime);
	}

	// Reuse the bounds objects!
	private void layoutItem(View view, int top) {
		final Rect itemRect = this.itemBounds;
		final Rect gravityRect = this.gravityBounds;
		// The measured width is used while laying out, the actual width otherwise.
		final int w = inLayout ? getMeasuredWidth() : getWidth();
		final int paddingLeft = leftStaticView != null ? leftStaticView.getMeasuredWidth() : 0;
		final int paddingRight = rightStaticView != null ? rightStaticView.getMeasuredWidth() : 0;
		final int childWidth = view.getMeasuredWidth();
		final int childHeight = view.getMeasuredHeight();
		// The item rect lies between the edge paddings and the static views, and gravity places
		// the measured child inside it. Width 300, padding 10, a 40 px left view and no right view
		// give a rect from 50 to 290, and a 100 px CENTER_HORIZONTAL item lands at 120 to 220.
		final int l = edgePadding + paddingLeft;
		// Margins for vertical centering of the text
		final int m = getItemMargin(view);
		final int t = top + m;
		final int r = w - edgePadding - paddingRight;
		final int b = t + childHeight;
		itemRect.set(l, t, r, b);
		Gravity.apply(gravity, childWidth, childHeight, itemRect, gravityRect);
		view.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);
		top += childHeight + 2 * m;
	}

	private void attachView(View view, int flags, boolean recycled) {
		LayoutParams lp = view.getLayoutParams();

		if (lp == null) {
			// Items without params get MATCH_PARENT width and WRAP_CONTENT height; against the
			// exact itemHeight spec, the height becomes an at-most-itemHeight measure.
			lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}

		// True for every new view and for any recycled view that requested layout, so only a clean
		// recycled view skips measuring.
		final boolean needsLayout = !recycled || view.isLayoutRequested();
		if (needsLayout) {
			final int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
			final int h = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
			view.measure(
					getChildMeasureSpec(w, 0, lp.width),
					getChildMeasureSpec(h, 0, lp.height));
		} else {
			// A clean recycled view keeps its previous measurement, and cleanupLayoutState keeps
			// the next layout pass from laying it out again.
			cleanupLayoutState(view);
		}
		// addViewInLayout is told not to request a layout, so attaching views while scrolling does
		// not trigger onLayout. flags 1 inserts at the top, and any other value appends.
		addViewInLayout(view, (flags == 1 ? 0 : -1), lp, true);
	}

	/**
	 * Recycled views are handed out first in, first out; null means the adapter must create a new
	 * view.
	 */
	private View getCachedView() {
		if (recycledViews.size() == 0) {
			return null;
		}
		return recycledViews.removeFirst();
	}

	/**
	 * The margin is 0 for every view, so item top, bottom and span reduce to the view's own top,
	 * bottom and measured height.
	 */
	private int getItemMargin(View view) {
		return 0;
	}

	private int getItemTop(View view) {
		return view.getTop() - getItemMargin(view);
	}

	private int getItemBottom(View view) {
		return view.getBottom() + getItemMargin(view);
	}

	private int getItemSpan(View view) {
		return view.getMeasuredHeight() + 2 * getItemMargin(view);
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
	}

	/**
	 * Stops any running fling or snap without snapping, and touchDown marks the next scrollByDelta
	 * as the start of a new drag. Returning true keeps the detector tracking the gesture, so
	 * onFling can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		flinger.stop(false);
		touchDown = true;
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void scrollByDelta(float deltaY) {
		// True for the first scroll after a touch down
		boolean scrollStarted = touchDown;

		// When callbacks are off during scrolls, the first drag step defers selection reports and
		// posts idleCallback to end the deferral after 150 ms; when they are on, scrollPending is
		// cleared.
		if (!callbackDuringFling) {
			if (scrollStarted) {
				scrollPending = true;
				postDelayed(idleCallback, 150);
			}
		} else {
			scrollPending = false;
		}

		if (onScrollListener != null) {
			onScrollListener.onScrolling(this, deltaY);
		}

		// Negating turns an upward finger move into a negative child offset, so the items move
		// with the finger.
		int scrollDelta = (-1) * (int) deltaY;

		scrollWheelBy(scrollDelta);
		touchDown = false;
	}

	/**
	 * Drags are applied from ACTION_MOVE in onTouchEvent, so this only reports the event as
	 * consumed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return true;
	}

	/**
	 * Scrolls the items by the given vertical delta and refills the wheel.
	 */
	private void scrollWheelBy(int delta) {
		if (getChildCount() == 0) {
			return;
		}

		// A negative delta moves the items up, which opens space at the bottom for fillBelow.
		final boolean down = delta < 0;

		// Detect items that have moved past the edges, unless settling.
		if (!settling) {
			View first = getChildAt(0);
			View last = getChildAt(getChildCount() - 1);
			int firstCenter = getViewCenter(first);
			int lastCenter = getViewCenter(last);

			// ScrollRunner.run reads edgeReached after each step; it stops the animation and snaps
			// when the first item's centre is below the view or the last item's centre is above
			// it.
			if (firstCenter > getHeight() || lastCenter < 0) {
				edgeReached = true;
			}
		}

		// topOffset follows the first item's top during the scroll, and fillBelow and fillAbove
		// resync it to the actual child.
		topOffset += delta;
		// layouting makes requestLayout ignore requests while children are moved, removed and
		// added.
		layouting = true;
		offsetChildren(delta);

		// Recycling runs before refilling, so the views just freed are reused at once by the fill
		// on the opposite edge.
		recycleEdgeViews(down);

		if (down) {
			fillBelow();
		} else {
			fillAbove();
		}

		// Force an update from newly inserted views
		notifySelectionChanged();
		layouting = false;
		// Trigger a redraw
		invalidate();
	}

	/**
	 * Maps the centred child back to an adapter position as (firstIndex + child index) modulo
	 * count: firstIndex 8, child 3 and count 10 give 1. When no child covers the centre,
	 * selectedPosition becomes -1.
	 */
	private void notifySelectionChanged() {
		final int selectedIndex = getChildIndexAt(getCenterOfWheel());
		selectedPosition = (selectedIndex >= 0) ?
				(firstIndex + selectedIndex) % adapter.getCount() :
				selectedIndex;

		// Only changes are reported, and nothing is reported while deferred. A -1 position is
		// recorded but not sent, so a later return to the previous item is reported again.
		if (!scrollPending && selectedPosition != lastNotifiedPosition) {
			lastNotifiedPosition = selectedPosition;

			if (onItemSelectedListener != null && selectedPosition >= 0) {
				onItemSelectedListener.onItemSelected(
						this, getChildAt(selectedIndex), selectedPosition,
						adapter.getItemId(selectedPosition));
			}
		}
	}

	/**
	 * Moves every child by delta pixels without a layout pass.
	 */
	private void offsetChildren(int delta) {
		for (int i = getChildCount() - 1; i >= 0; --i) {
			getChildAt(i).offsetTopAndBottom(delta);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Jumps straight to the position without animation.
	 */
	@Override
	public void setSelection(int position) {
		setSelection(position, false);
	}

	@Override
	public void setSelection(int position, boolean animation) {
		setSelectionAnimated(position, animation);
	}

	/**
	 * A duration of 0 jumps; any other duration scrolls by whole item heights over that many
	 * milliseconds.
	 */
	@Override
	public void setSelection(int position, int duration) {
		scrollToPosition(position, duration);
	}

	private void setSelectionAnimated(int position, boolean animation) {
		final int duration = animation ? animationDuration : 0;
		scrollToPosition(position, duration);
	}

	/**
	 * Scrolls to the given position using smooth scroll,
	 * if possible. Otherwise jumps to position.
	 */
	private void scrollToPosition(final int position, final int duration) {

		// Jump without animation
		if (itemHeight == 0 || duration == 0) {
			// The jump is also taken when itemHeight is still 0, before the first measure; the
			// stored position is then clamped and centred by layoutWheel.
			selectedPosition = position;
			relayoutAtSelection();
			return;
		}

		final WheelAdapterInterface adapter = this.adapter;
		final boolean cyclical = adapter.isCyclical();
		final int count = adapter.getCount();

		// Boundary check for non-cyclical settings
		if (!cyclical && (position < 0 || position >= count)) {
			return;
		}

		// The distance is counted from the current selection: moving from 2 to 5 with 40 px items
		// gives -120, which scrolls the items up by 120 px and brings position 5 to the centre.
		final int positionDelta = (selectedPosition - position);

		// Scroll distance in pixels
		final int childHeight = getItemHeight();

		final int distance = positionDelta * childHeight;
		flinger.startScroll(distance, duration);
	}

	/**
	 * Rebuilds the children around selectedPosition like the empty-wheel branch of layoutWheel,
	 * without its selection report or its static view pass.
	 */
	private void relayoutAtSelection() {
		if (itemHeight <= 0) {
			return;
		}
		clearChildren();
		final int count = adapter.getCount();
		if (selectedPosition >= count) {
			selectedPosition = count - 1;
		}
		// Determine the height once more
		final int itemHeight = getItemHeight();

		topOffset = getCenterOfWheel() - (itemHeight / 2);
		firstIndex = selectedPosition;
		lastIndex = selectedPosition - 1;

		fillBelow();

		if (selectedPosition != 0 || adapter.isCyclical()) {
			fillAbove();
		}
	}

	/**
	 * Every child goes to the recycler before removal, so the next fill reuses it;
	 * removeAllViewsInLayout does not request a new layout.
	 */
	private void clearChildren() {
		for (int i = 0, count = getChildCount(); i < count; ++i) {
			// Recycle every child
			recycledViews.addLast(getChildAt(i));
		}
		// Remove all views
		removeAllViewsInLayout();
	}

	/**
	 * Returns null when no adapter is set; otherwise returns the adapter's item at
	 * selectedPosition.
	 */
	public Object getSelectedItem() {
		Object item = null;
		if (adapter != null) {
			item = adapter.getItem(selectedPosition);
		}
		return item;
	}

	/**
	 * Can be -1 after a scroll leaves no child under the centre.
	 */
	@Override
	public int getSelection() {
		return selectedPosition;
	}

	@Override
	public View getSelectedView() {
		final int index = getChildIndexAt(getCenterOfWheel());

		if (index >= 0) {
			return getChildAt(index);
		}
		return null;
	}

	/**
	 * The runner gets a new Scroller. A new Scroller starts out finished, so a running animation
	 * ends at its next frame and snaps.
	 */
	@Override
	public void setInterpolator(Interpolator interpolator) {
		flinger.setInterpolator(interpolator);
	}

	void setAnimationDuration(int ms) {
		animationDuration = ms;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {

		// Removing a queued idleCallback keeps the deferral in place until onScrollEnd, which then
		// reports the settled selection.
		if (!callbackDuringFling) {
			// Defer selection callbacks until the fling settles
			removeCallbacks(idleCallback);
			scrollPending = true;
		}
		// The velocity is negated so the fling continues in the finger's direction: an upward
		// fling gives a positive velocity, a rising y and negative deltas that move the items up.
		flinger.fling((int) (-velocityY));
		return true;
	}

	void setGravity(int gravity) {
		this.gravity = gravity;
	}

	// ============================================
	// Persistence =========
	// ============================================

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Stores the selection and both colours next to the superclass state.
		__WheelSpinner_SavedState state = new __WheelSpinner_SavedState(superState);
		state.position = getSelection();
		state.faceColor = getFaceColor();
		state.frameColor = getFrameColor();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Restoring jumps to the saved position without animation and then reapplies both colours.
		__WheelSpinner_SavedState ss = (__WheelSpinner_SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setSelection(ss.position);
		setColors(ss.frameColor, ss.faceColor);
	}

	// ============================================
	// Nested types =========
	// ============================================

	static class WheelBackground extends LayerDrawable {
		/**
		 * Layer 0 is the rounded frame and layer 1 is the face fill, inset horizontally through
		 * the frame's padding. Both layers and the fade gradients are rendered into one bitmap
		 * that draw reuses.
		 */
		private static final float cornerRadiusPx = DisplayUtils.dpToPx(5);
		private static final int insetPx = DisplayUtils.dpToPx(4);
		private static final Rect insets = new Rect(insetPx, 0, insetPx, 0);

		/**
		 * Shared by both fades: index 0 is a darkened face colour at alpha 223 of 255, and index 1
		 * is the face colour fully transparent.
		 */
		private final int[] gradientColors = new int[2];
		private FastBitmapDrawable cache;
		private final Canvas cacheCanvas = new Canvas();
		/**
		 * Set by colour and bounds changes; draw rebuilds the bitmap while it is set.
		 */
		private boolean cacheDirty = true;
		private GradientDrawable topGradient;
		private GradientDrawable bottomGradient;

		public WheelBackground(int frameColor, int faceColor) {
			super(new Drawable[]{
				new GradientRoundRectDrawable(frameColor),
				new SolidFillDrawable(faceColor),});
			// The fades must exist before the first draw, and this call also sets the frame's
			// stroke colour from them.
			updateGradients(faceColor);
		}

		public void setFrameColor(int color) {
			GradientRoundRectDrawable d = (GradientRoundRectDrawable) getDrawable(0);
			// An unchanged colour returns early, so the bitmap is not marked for a rebuild.
			if (color == d.getBaseColor())
				return;
			d.setBaseColor(color);
			cacheDirty = true;
		}

		public int getFrameColor() {
			GradientRoundRectDrawable d = (GradientRoundRectDrawable) getDrawable(0);
			return d.getBaseColor();
		}

		public void setFaceColor(int color) {
			SolidFillDrawable d = (SolidFillDrawable) getDrawable(1);
			if (color == d.getColor())
				return;
			d.setColor(color);
			updateGradients(color);
			cacheDirty = true;
		}

		public int getFaceColor() {
			SolidFillDrawable d = (SolidFillDrawable) getDrawable(1);
			return d.getColor();
		}

		/**
		 * The top fade runs from the dark colour at the top edge to transparent, and the bottom
		 * fade mirrors it from the bottom edge; the frame stroke also takes the dark colour.
		 */
		private void updateGradients(int faceColor) {
			int gradientDarkColor = ColorUtils.darken(faceColor, 0.75f);
			gradientColors[0] = Color.argb(223, Color.red(gradientDarkColor), Color.green(gradientDarkColor), Color.blue(gradientDarkColor));
			gradientColors[1] = Color.argb(0, Color.red(faceColor), Color.green(faceColor), Color.blue(faceColor));
			topGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
			bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);

			((GradientRoundRectDrawable) getDrawable(0)).setStrokeColor(gradientColors[0]);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			cacheDirty = true;
		}

		/**
		 * The bitmap is rebuilt when it is dirty, missing, or not the size of the current bounds,
		 * and is then drawn in a single call.
		 */
		@Override
		public void draw(Canvas canvas) {
			FastBitmapDrawable d = cache;
			final Rect bounds = getBounds();
			if (cacheDirty || d == null ||
					d.getIntrinsicWidth() != bounds.width() ||
					d.getIntrinsicHeight() != bounds.height()) {
				updateCache();
				d = cache;
			}
			d.draw(canvas);
		}

		/**
		 * Each fade covers 40% of the height and is inset 2 px at the sides: a 200 px tall
		 * background gets fades over 0–80 and 120–200.
		 */
		void drawGradients(Canvas canvas) {
			final Rect bounds = getBounds();
			int bh = bounds.height();
			int bw = bounds.width();
			int height = (int) (bh * 0.4f);
			topGradient.setBounds(2, 0, bw - 2, height);
			topGradient.draw(canvas);
			bottomGradient.setBounds(2, bh - height, bw - 2, bh);
			bottomGradient.draw(canvas);
		}

		/**
		 * Draws the layers through LayerDrawable.draw and then the fades into a new ARGB_8888
		 * bitmap the size of the bounds; Bitmap.createBitmap rejects a zero width or height.
		 */
		private void updateCache() {
			final Rect bounds = getBounds();
			final Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = cacheCanvas;
			canvas.setBitmap(bitmap);
			super.draw(canvas);
			drawGradients(canvas);
			cache = new FastBitmapDrawable(bitmap);
			cacheDirty = false;
		}

		static class SolidFillDrawable extends ShapeDrawable {

			/**
			 * Fills its whole bounds with a single anti-aliased colour, and the colour is read
			 * back from the same paint.
			 */
			public SolidFillDrawable(int color) {
				setShape(new RectShape());

				Paint fillPaint = this.getPaint();
				fillPaint.setColor(color);
				fillPaint.setAntiAlias(true);
				fillPaint.setStyle(Paint.Style.FILL);
			}

			public void setColor(int color) {
				getPaint().setColor(color);
			}

			public int getColor() {
				return getPaint().getColor();
			}
		}

		/**
		 * Rounded rectangle filled with a vertical dark–base–dark gradient and outlined by a 1 px
		 * stroke; the shader factory scales a gradient one unit tall to the shape's height.
		 */
		static class GradientRoundRectDrawable extends ShapeDrawable {
			/**
			 * Eight values give an x and a y radius for each of the four corners.
			 */
			private static final float[] cornerRadii = new float[]{
				cornerRadiusPx, cornerRadiusPx,
				cornerRadiusPx, cornerRadiusPx,
				cornerRadiusPx, cornerRadiusPx,
				cornerRadiusPx, cornerRadiusPx
			};

			private LinearGradient gradient;
			private Paint strokePaint;
			private final Matrix gradientMatrix;
			private int baseColor;

			public GradientRoundRectDrawable(int color) {
				super(new RoundRectShape(cornerRadii, null, null));
				baseColor = color;
				strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(1f);
				gradientMatrix = new Matrix();
				initGradient();
			}

			private void initGradient() {
				updateGradient();
				// This padding insets the next layer of WheelBackground horizontally inside the
				// frame.
				setPadding(insets);
				setShaderFactory(new ShaderFactory() {
					@Override
					public Shader resize(int width, int height) {
						final Matrix m = gradientMatrix;
						m.reset();
						m.setScale(1, height);
						gradient.setLocalMatrix(m);
						return gradient;
					}
				});
			}

			public void setBaseColor(int color) {
				baseColor = color;
				updateGradient();
				// Setting the same shape again makes ShapeDrawable run the shader factory again,
				// so the new gradient is used.
				setShape(getShape());
			}

			public int getBaseColor() {
				return baseColor;
			}

			private void setStrokeColor(int color) {
				strokePaint.setColor(color);
			}

			private void updateGradient() {
				int gradientDarkColor = ColorUtils.darken(baseColor, 0.75f);
				gradient = new LinearGradient(0, 0, 0, 1f,
						new int[]{gradientDarkColor, baseColor, gradientDarkColor},
						new float[]{0, 0.5f, 1f},
						Shader.TileMode.CLAMP);
			}

			@Override
			protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
				// The gradient fill is drawn first and the stroke on top of it.
				shape.draw(canvas, paint);
				shape.draw(canvas, strokePaint);
			}
		}
	}

	/**
	 * Converts the Scroller's absolute y into per-frame deltas for scrollWheelBy, posting itself
	 * on the view until the animation ends or an edge is passed.
	 */
	class ScrollRunner implements Runnable {
		private Scroller scroller;

		public ScrollRunner() {
			scroller = new Scroller(getContext());
		}

		private void cancelScheduled() {
			removeCallbacks(this);
		}

		public void setInterpolator(Interpolator interpolator) {
			scroller = new Scroller(getContext(), interpolator);
		}

		/**
		 * Scroller y at the previous frame; the difference from the current y is the pixel delta
		 * applied in run.
		 */
		private int lastPosition;

		public void fling(int velocity) {
			if (velocity == 0) {
				return;
			}
			cancelScheduled();
			// A negative velocity starts at Integer.MAX_VALUE so y can fall, and any other
			// velocity starts at 0 so y can rise; both stay inside the 0 to MAX_VALUE limits.
			final int offset = (velocity < 0) ? Integer.MAX_VALUE : 0;
			lastPosition = offset;
			scroller.fling(
					0 /*startX*/, offset /*startY*/,
					0 /*velocityX*/, velocity /*velocityY*/,
					0 /*minX*/, Integer.MAX_VALUE /*maxX*/,
					0 /*minY*/, Integer.MAX_VALUE /*maxY*/);
			post(this);
		}

		public void scrollAnimated(int distance) {
			startScroll(distance, animationDuration);
		}

		/**
		 * The Scroller moves y from 0 to -distance, so the deltas fed by run add up to distance; a
		 * zero distance starts nothing.
		 */
		public void startScroll(int distance, int duration) {
			if (distance == 0) {
				return;
			}
			// A queued run is removed first, so two runs never step the same scroller in one
			// frame.
			cancelScheduled();
			lastPosition = 0;
			scroller.startScroll(0, 0, 0, -distance, duration);
			post(this);
		}

		public void stop(boolean settle) {
			removeCallbacks(this);
			finishScroll(settle);
		}

		/**
		 * With settle, the settling flag turns off edge detection in scrollWheelBy while
		 * snapToItem animates. The snap's own finishScroll(true) then finds offset 0 and reaches
		 * onScrollEnd, which clears settling.
		 */
		private void finishScroll(boolean settle) {
			scroller.forceFinished(true);
			settling = settle;
			if (settle) snapToItem();
			else onScrollEnd();
		}

		@Override
		public void run() {
			// An adapter emptied during a scroll stops the scroll without snapping.
			if (adapter.getCount() == 0) {
				finishScroll(false);
				return;
			}
			// edgeReached is reset each frame, so only this step's scrollWheelBy can set it.
			edgeReached = false;
			boolean animating = scroller.computeScrollOffset();
			final int y = scroller.getCurrY();
			// Example: lastPosition 0 and y -12 give delta 12, which moves the items down 12 px.
			int delta = (lastPosition - y);
			scrollWheelBy(delta);
			// The runner keeps posting while the scroller runs and no edge was passed; otherwise
			// it finishes and snaps to the nearest item.
			if (animating && !edgeReached) {
				lastPosition = y;
				post(this);
			} else {
				finishScroll(true);
			}
		}
	}

}
