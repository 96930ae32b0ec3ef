package com.bralavo.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.bralavo.widget.dashboard.__Workspace_SavedState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Horizontal pager in which each child is one page, measured to pageWidth and laid side by side.
 * Pages narrower than the view are centred through getPageOffset.
 */
class PagerLayout extends ViewGroup {

    private static final class TouchStates {

        public static final int REST = 0;
        public static final int SCROLLING = 1;

    }

    /**
     * Zero or less means the page width follows the measured width.
     */
    private int configuredPageWidth = 0;
    private int pageWidth;
    private int currentPage;
    private Scroller scroller;
    private float lastTouchX;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private int touchState = TouchStates.REST;
    private int touchSlop;
    private int maxFlingVelocity;
    /**
     * The first measure scrolls to currentPage once, so a restored page is shown without
     * animation.
     */
    private boolean needsInitialScroll = true;
    /**
     * Target of the running scroll, or -1. currentPage takes this value only when the scroller
     * finishes.
     */
    private int pendingPage = -1;
    private final Action action = BralaVoSdk.getSettings();
    private boolean longPressPending;

    public PagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
        init();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final DimensionAttributes schema = AttributeMapCache.getInstance(DimensionAttributes.class);
        final TypedArray a = context.obtainStyledAttributes(attrs, schema.getAttributeIds(), defStyle, 0);
        configuredPageWidth = schema.getLayoutWidth(a);
        a.recycle();
    }

    private void init() {
        interpolator = new OvershootInterpolator();
        scroller = new Scroller(getContext(), interpolator);
        currentPage = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    int getCurrentPage() {
        return currentPage;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    /**
     * Scroll that centres a page. Example: view 400, page 300 gives an offset of 50, so page 2
     * needs scroll 550.
     */
    private int getScrollForPage(int page) {
        return page * pageWidth - getPageOffset();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, move and request another frame. After the last frame, commit
        // the pending page and stop drawing children from cache.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            return;
        } else if (pendingPage != -1) {
            currentPage = pendingPage;
            pendingPage = -1;
            disableChildrenCache();
            return;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final long drawingTime = getDrawingTime();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            drawChild(canvas, getChildAt(i), drawingTime);
        }
        // Each frame reports the offset to listeners. onPageScrolled fires only when the offset
        // lands exactly on a page boundary.
        dispatchPageScroll(false);
        action.perform();
        for (OnPageChangeListener listener : listeners) {
            final int offset = getScrollX() + getPageOffset();
            listener.onScrolled(offset);
            if (offset % pageWidth == 0) {
                listener.onPageScrolled(offset / pageWidth);
            }
        }
    }

    /**
     * force reports the page being left as a drag starts; otherwise the current scroll offset is
     * reported.
     */
    private void dispatchPageScroll(boolean force) {
        if (force) {
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSettled(currentPage);
            }
        } else {
            for (OnPageChangeListener listener : listeners) {
                final int offset = getScrollX() + getPageOffset();
                listener.onScrolled(offset);
                if (offset % pageWidth == 0) {
                    listener.onPageScrolled(offset / pageWidth);
                }
            }
        }
    }

    /**
     * Half the spare width; zero when pages fill the view.
     */
    int getPageOffset() {
        return (getMeasuredWidth() - pageWidth) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The page width never exceeds the view width. Children are forced to exactly that width
        // but keep the parent's height spec.
        pageWidth = configuredPageWidth <= 0 ? getMeasuredWidth() : configuredPageWidth;
        pageWidth = Math.min(pageWidth, getMeasuredWidth());
        for (int i = 0, count = getChildCount(); i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        if (needsInitialScroll) {
            scrollTo(getScrollForPage(currentPage), 0);
            needsInitialScroll = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Pages start at x = 0 and are reached by scrolling, not by positioning. GONE children
        // take no slot.
        int childLeft = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Syncs currentPage to the page holding focus, then moves toward the page of the child
        // asking for focus.
        int focusOnPage = indexOfChild(getFocusedChild());
        if (focusOnPage < 0) {
            focusOnPage = currentPage;
        }
        currentPage = focusOnPage;
        final int requestedIndex = indexOfChild(child);
        if (requestedIndex != currentPage) {
            int dir = requestedIndex < currentPage ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
            dispatchUnhandledMove(focused, dir);
        }
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Does nothing when that page is already settled on screen. Otherwise scrolls to the
        // child's page and consumes the request.
        int focusOnPage = indexOfChild(child);
        if (focusOnPage == currentPage && scroller.isFinished()) {
            return false;
        }
        scrollToPage(focusOnPage);
        return true;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // While a scroll is pending, focus goes to the target page.
        int focusableViewIndex = (pendingPage != -1) ? pendingPage : currentPage;
        View focusableView = getChildAt(focusableViewIndex);
        if (focusableView != null) {
            focusableView.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                scrollToPage(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentPage() < (getChildCount() - 1)) {
                scrollToPage(getCurrentPage() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Only the current page and its neighbour in the search direction offer focusables, so
        // focus search never jumps to far pages. Requires at least one child.
        getChildAt(currentPage).addFocusables(views, direction);
        if (direction == View.FOCUS_LEFT) {
            if (currentPage > 0) {
                getChildAt(currentPage - 1).addFocusables(views, direction);
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (currentPage < getChildCount() - 1) {
                getChildAt(currentPage + 1).addFocusables(views, direction);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once dragging, moves are intercepted without re-checking the slop.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TouchStates.REST)) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                longPressPending = true;
                // A touch during a running scroll catches it as a drag at once.
                touchState = scroller.isFinished() ? TouchStates.REST : TouchStates.SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                disableChildrenCache();
                touchState = TouchStates.REST;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TouchStates.REST) {
                    checkStartDrag(x, y);
                }
                break;
        }
        return touchState != TouchStates.REST;
    }

    /**
     * Movement past the slop on either axis cancels the pending long press. Only horizontal
     * movement starts a drag, so vertical gestures stay with the child.
     */
    private void checkStartDrag(float x, float y) {
        final int xDiff = (int) Math.abs(x - lastTouchX);
        final int yDiff = (int) Math.abs(y - lastTouchY);
        boolean horizontalMoved = xDiff > touchSlop;
        boolean verticalMoved = yDiff > touchSlop;
        if (horizontalMoved || verticalMoved) {
            if (horizontalMoved) {
                touchState = TouchStates.SCROLLING;
                enableChildrenCache();
                dispatchPageScroll(true);
            }
            if (longPressPending) {
                longPressPending = false;
                getChildAt(currentPage).cancelLongPress();
            }
        }
    }

    void enableChildrenCache() {
        setChildrenDrawingCacheEnabled(true);
        setChildrenDrawnWithCacheEnabled(true);
    }

    /**
     * Only drawing-with-cache is turned off; the children's drawing caches stay enabled.
     */
    void disableChildrenCache() {
        setChildrenDrawnWithCacheEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
        final int action = e.getAction();
        final float x = e.getX();
        final float y = e.getY();
        final int childCount = getChildCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TouchStates.REST) {
                    checkStartDrag(x, y);
                } else if (touchState == TouchStates.SCROLLING) {
                    int dx = (int) (lastTouchX - x);
                    lastTouchX = x;
                    // A single page cannot be dragged. Past either end, the drag moves at half
                    // speed, so 10 px of finger travel moves 5 px.
                    if (childCount == 1) {
                        dx = 0;
                    } else if (getScrollX() < 0 || getScrollX() > getChildAt(childCount - 1).getLeft()) {
                        dx /= 2;
                    }
                    scrollBy(dx, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TouchStates.SCROLLING) {
                    final VelocityTracker tracker = velocityTracker;
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityX = (int) tracker.getXVelocity();
                    // Flings need 1000 px/s. Positive velocity (finger moving right) goes back a
                    // page.
                    if (velocityX > 1000 && currentPage > 0) {
                        smoothScrollToPage(currentPage - 1, velocityX, true);
                    } else if (velocityX < -1000 && currentPage < getChildCount() - 1) {
                        smoothScrollToPage(currentPage + 1, velocityX, true);
                    } else {
                        snapToNearestPage();
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                }
                touchState = TouchStates.REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = TouchStates.REST;
                break;
        }
        return true;
    }

    private void snapToNearestPage() {
        int whichPage = currentPage;
        final int nominalScrollX = getScrollForPage(currentPage);
        // Dragging more than an eighth of the width from the page's rest position moves one page,
        // clamped to the valid range. Example: 480 px wide means 60 px.
        if (getScrollX() < nominalScrollX - (getWidth() / 8)) {
            whichPage = Math.max(0, whichPage - 1);
        } else if (getScrollX() > nominalScrollX + (getWidth() / 8)) {
            whichPage = Math.min(getChildCount() - 1, whichPage + 1);
        }
        scrollToPage(whichPage);
    }

    void scrollToPage(int whichPage) {
        smoothScrollToPage(whichPage, 0, false);
    }

    /**
     * Base duration is (pages + 1) * 100 ms, so one page takes 200. A fling adds 0.4 * duration *
     * 2500 / velocity: at 5000 px/s that is 40, giving 240. Without velocity 100 is added, giving
     * 300. The sum is truncated to int.
     */
    void smoothScrollToPage(int whichPage, int velocity, boolean animateOvershoot) {
        enableChildrenCache();
        final boolean pageChanging = whichPage != currentPage;
        // Set before the scroll starts; committed in computeScroll when it ends.
        pendingPage = whichPage;
        final View focusedChild = getFocusedChild();
        // Focus on the page being left is dropped before moving.
        if (focusedChild != null && pageChanging && focusedChild == getChildAt(currentPage)) {
            focusedChild.clearFocus();
        }
        final int pageDelta = Math.max(1, Math.abs(whichPage - currentPage));
        final int newX = getScrollForPage(whichPage);
        final int delta = newX - getScrollX();
        int duration = (pageDelta + 1) * 100;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animateOvershoot) {
            interpolator.setPageSpan(pageDelta);
        } else {
            interpolator.disableOvershoot();
        }
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            duration += (duration / (velocity / 2500f)) * 0.4f;
        } else {
            duration += 100;
        }
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final __Workspace_SavedState state = new __Workspace_SavedState(super.onSaveInstanceState());
        state.currentScreen = currentPage;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        __Workspace_SavedState savedState = (__Workspace_SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // -1 in the saved state means no page was stored.
        if (savedState.currentScreen != -1) {
            currentPage = savedState.currentScreen;
        }
    }

    /**
     * f(t) = u²((T+1)u + T) + 1 with u = t - 1, so f(0) = 0 and f(1) = 1. With T = 0 it is a plain
     * cubic ease-out; a larger T overshoots past 1 before settling.
     */
    static class OvershootInterpolator implements Interpolator {

        private float tension = 1.3f;

        public OvershootInterpolator() {
        }

        public void setPageSpan(int pageDelta) {
            // The tension is divided by the page span so long moves overshoot less. Example: a
            // 2-page span gives 0.65.
            tension = pageDelta > 0 ? 1.3f / pageDelta : 1.3f;
        }

        public void disableOvershoot() {
            tension = 0.0f;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * ((tension + 1) * t + tension) + 1.0f;
        }

    }

    /**
     * Registering the same listener twice keeps one entry. HashSet gives no call order.
     */
    private Set<OnPageChangeListener> listeners = new HashSet<OnPageChangeListener>();
    private OvershootInterpolator interpolator;

    interface OnPageChangeListener {

        public void onPageSettled(int page);

        public void onScrolled(int offset);

        public void onPageScrolled(int page);

    }

    public void addPageListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

}
