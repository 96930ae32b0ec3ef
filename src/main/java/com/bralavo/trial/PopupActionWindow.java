package com.bralavo.trial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;

import java.util.List;

/**
 * Callout popup with an arrow pointing at an anchor view or a screen point. Subclasses supply the
 * content view and fill it in prepareContent before each measure.
 */
abstract class PopupActionWindow implements ActionInterfaces.Window.ActionWindowInterface, ActionLayoutListener {
    /**
     * Obtained once per window; perform() runs on every showAt.
     */
    private final Action eventTracker = BralaVoSdk.getSettings();
    private static int defaultDismissDelay = 300;

    // Vertical margin around an absolute anchor point
    static final int pointMargin = DisplayUtils.getTouchSlop();

    // Scratch rects and view ids for the layout
    static final Rect tmpWindowRect = new Rect();
    static final Rect tmpDisplayRect = new Rect();
    static final int arrowDownId = DisplayUtils.getIdRes(ResourceIds.Id.arrowDownId);
    static final int arrowUpId = DisplayUtils.getIdRes(ResourceIds.Id.arrowUpId);
    protected static final int contentId = DisplayUtils.getIdRes(ResourceIds.Id.contentId);
    static final int titleId = DisplayUtils.getIdRes(ResourceIds.Id.title);
    protected static final int headerId = DisplayUtils.getIdRes(ResourceIds.Id.headerId);
    protected static final int bodyId = DisplayUtils.getIdRes(ResourceIds.Id.bodyId);
    static final int iconId = DisplayUtils.getIdRes(ResourceIds.Id.icon);

    // Resource ids for pop animations
    static final int animGrowFromLeft = DisplayUtils.resolveResource(ResourceIds.Style.animGrowFromLeft);
    static final int animGrowFromCenter = DisplayUtils.resolveResource(ResourceIds.Style.animGrowFromCenter);
    static final int animGrowFromRight = DisplayUtils.resolveResource(ResourceIds.Style.animGrowFromRight);
    static final int animShrinkToLeft = DisplayUtils.resolveResource(ResourceIds.Style.animShrinkToLeft);
    static final int animShrinkToCenter = DisplayUtils.resolveResource(ResourceIds.Style.animShrinkToCenter);
    static final int animShrinkToRight = DisplayUtils.resolveResource(ResourceIds.Style.animShrinkToRight);
    static final int animFade = DisplayUtils.resolveResource(ResourceIds.Style.animFade);

    public static final int ANIM_DEFAULT = -1;
    public static final int ANIM_NONE = 0;
    public static final int ANIM_GROW_FROM_LEFT = 0x01;
    public static final int ANIM_GROW_FROM_RIGHT = 0x02;
    public static final int ANIM_GROW_FROM_CENTER = 0x03;
    public static final int ANIM_AUTO = 0x04;
    public static final int ANIM_FADE = 0x05;

    private final Handler handler = new Handler();
    public final LayoutInflater inflater;
    private final ImageView arrowUpView;
    private final ImageView arrowDownView;
    private final TextView titleView;
    private Drawable backgroundDrawable = null;
    private int measureFlags;
    private int contentWidth;
    private int contentHeight;
    private int animationStyle;
    private ViewGroup contentView;
    private List<ActionInterfaces.Item.ActionItem> actions;
    private boolean dismissOnClick;
    private int dismissDelay;
    private static final String errorMessage = LongArrayCodec.decode(new long[] { 1442157345874049404L,
	    -6637612061086018701L, -1854586873898857247L, -2024550034187745740L, -6874767512312912535L,
	    5707245126161067551L, -7797652942908897919L, 5752351836547771308L });

    final PopupWindow popupWindow;
    final WindowManager windowManager;

    public PopupActionWindow(Context context) {
	popupWindow = new PopupWindow(context);
	windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	// inflater must be assigned before createContentView, which subclasses implement by inflating
	// with it.
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// Abstract call from the constructor: the returned view must contain the arrow and title ids,
	// or the lookups below yield null.
	final ViewGroup contentView = createContentView();
	arrowDownView = contentView.findViewById(arrowDownId);
	arrowUpView = contentView.findViewById(arrowUpId);
	titleView = contentView.findViewById(titleId);
	this.contentView = contentView;
	this.animationStyle = ANIM_AUTO;
	this.dismissOnClick = true;
	this.dismissDelay = defaultDismissDelay;
	// backgroundDrawable is still null here, so the transparent background is always set. A later
	// setBackgroundDrawable only stores the drawable, and showAt resets to transparent anyway.
	setupPopup();
    }

    private void setupPopup() {
	// when a touch event happens outside of the window
	// make the window go away
	popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Outside touches reach this listener only because setOutsideTouchable(true) is set below.
		if (action == MotionEvent.ACTION_OUTSIDE) {
		    PopupActionWindow.this.dismiss();
		    return true;
		} else
		    return false;
	    }
	});
	if (backgroundDrawable == null) {
	    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	} else {
	    popupWindow.setBackgroundDrawable(backgroundDrawable);
	}
	popupWindow.setContentView(contentView);
	popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
	popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	popupWindow.setTouchable(true);
	popupWindow.setFocusable(true);
	popupWindow.setOutsideTouchable(true);
    }

    public void setTitle(String title) {
	if (!TextUtils.isEmpty(title)) {
	    titleView.setText(title);
	    titleView.setVisibility(View.VISIBLE);
	} else {
	    titleView.setVisibility(View.GONE);
	}
    }

    protected ViewGroup getContentView() {
	return contentView;
    }

    protected List<ActionInterfaces.Item.ActionItem> getActions() {
	return actions;
    }

    abstract ViewGroup createContentView();

    public ActionInterfaces.Layout.ActionLayoutInterface beginLayout() {
	return new ActionLayoutBuilder(this);
    }

    public void onEndLayout(ActionInterfaces.Layout.ActionLayoutInterface layout) {
	this.actions = layout.getActions();
    }

    public void setBackgroundDrawable(Drawable background) {
	this.backgroundDrawable = background;
    }

    public boolean isShowing() {
	return popupWindow.isShowing();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
	popupWindow.setOnDismissListener(listener);
    }

    public void setDismissOnClick(boolean onClick) {
	setDismissOnClick(onClick, 0);
    }

    public void setDismissOnClick(boolean onClick, int delay) {
	this.dismissOnClick = onClick;
	this.dismissDelay = delay;
    }

    /**
     * Shows the callout at the display location of the anchor view.
     * 
     * @param view
     *            Anchor view.
     */
    public void show(View view) {
	// Anchors to the view's bounds. The x, y overload treats the whole display as the anchor and
	// positions from the point.
	showAt(view, 0, 0, false);
    }

    /**
     * Shows the callout at the (<code>x</code>, <code>y</code>) display
     * coordinates.
     * 
     * @param view
     *            Anchor view.
     * @param x X display location.
     * @param y Y display location.
     */
    public void show(View view, int x, int y) {
	showAt(view, x, y, true);
    }

    public boolean isDismissOnClick() {
	return this.dismissOnClick;
    }

    public void showAt(View view, int x, int y, boolean absolute) {

	/* Set the background to transparent, we are drawing the callout. */
	popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	/*
	 * Coordinates of the touch point or anchor view depending on
	 * implementation.
	 */
	final int[] location = { 0, 0 };
	final int deviceWidth = DisplayUtils.getDisplay().getWidth();
	final int deviceHeight = DisplayUtils.getDisplay().getHeight();

	/* Calculate the anchor view or touch coordinates on the screen. */
	int anchorWidth, anchorHeight;
	// In absolute mode the view is still used for the visible display frame and showAtLocation, so
	// it must be non-null.
	if (absolute) {
	    location[0] = 0;
	    location[1] = 0;
	    anchorWidth = deviceWidth;
	    anchorHeight = deviceHeight;
	} else {
	    view.getLocationOnScreen(location);
	    anchorWidth = view.getWidth();
	    anchorHeight = view.getHeight();
	}

	final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorWidth, location[1] + anchorHeight);

	/*
	 * Since we are placing the arrow manually, we need to measure the
	 * action list popup window.
	 */
	final PopupWindow popupWindow = this.popupWindow;

	/*
	 * Reset the measure flag so that the content is measured again.
	 */
	measureFlags &= ~MEASURED_SIZE_SET;
	// The flag was cleared just before, so the check passes only if this measure called
	// setMeasuredSize.
	measureContent(contentView);
	if ((measureFlags & MEASURED_SIZE_SET) != MEASURED_SIZE_SET)
	    throw new IllegalStateException(errorMessage);

	/* The size of the popup content view. */
	final int drawWidth = contentWidth;
	final int drawHeight = contentHeight;

	/* Calculate the measures for the anchor view or touch location. */
	final int leftMeasure = absolute ? x : anchorRect.left;
	// An absolute point gets pointMargin on each side: y = 500 with margin 16 gives top
	// 484 and bottom 516.
	final int topMeasure = absolute ? y - pointMargin : anchorRect.top;
	final int bottomMeasure = absolute ? y + pointMargin : anchorRect.bottom;

	/* Center point of the anchor view or touch coordinates. */
	final int center = absolute ? x : anchorRect.centerX();

	/* Calculate the desired location to center the popup content view. */
	int rightMeasure = center + drawWidth / 2;
	// Centered span, e.g. center 300 and width 200 give 200..400.
	int leftCalcMeasure = center - drawWidth / 2;

	/* Make interventions for the confines of the screen. */
	int drawX = 0;
	// Content wider than the display, or that would start left of 0 when centered, is pinned to x
	// = 0 with no right-edge check.
	if (drawWidth <= deviceWidth && leftCalcMeasure >= 0) {
	    if (absolute) {
		if (rightMeasure > deviceWidth)
		    /* Adjust left. */
		    drawX = deviceWidth - drawWidth;
		else /* Center is not a problem. */
		    drawX = leftCalcMeasure;
	    } else {
		// Right-aligns when content starting at the anchor's left would overrun: display 480,
		// anchor left 400, width 200 gives drawX = 280.
		if (leftMeasure + drawWidth > deviceWidth) {
		    /*
		     * Right-align.
		     */
		    drawX = deviceWidth - drawWidth;
		} else {
		    // Center on a wider anchor, otherwise left-align with it.
		    drawX = anchorWidth > drawWidth ? leftCalcMeasure : leftMeasure;
		}
	    }
	} else {
	    drawX = 0;
	}

	/*
	 * Evaluate vertical docking. Place the popup on the side with more
	 * room and shrink the scroller when it does not fit.
	 */
	int drawY = 0;
	final Rect appFrame = tmpDisplayRect;
	view.getWindowVisibleDisplayFrame(appFrame);
	final int appTop = appFrame.top;
	// Space above is measured from the visible frame's top, space below from the display's full
	// height.
	final int upSpace = topMeasure - appTop;
	final int downSpace = deviceHeight - bottomMeasure;
	// Ties place the popup below.
	final boolean onTop = upSpace > downSpace;

	// Calculate the vertical placement in steps.
	if (onTop) {
	    // Too tall for the space above: pinned to appTop and the scroller capped to upSpace.
	    // drawHeight keeps the unshrunk value.
	    if (drawHeight > upSpace) {
		drawY = appTop; // Set to top

		// Set the height of the scroller to what is available
		final View scroll = contentView.findViewById(PopupActionWindow.contentId);
		final ViewGroup.LayoutParams scrollParms = scroll.getLayoutParams();
		scrollParms.height = upSpace;
	    } else {
		drawY = topMeasure - drawHeight;
	    }
	} else {
	    drawY = bottomMeasure;
	    if (drawHeight > downSpace) {

		// Modify the height of the content view scroller
		final View scroll = contentView.findViewById(PopupActionWindow.contentId);
		final ViewGroup.LayoutParams scrollParms = scroll.getLayoutParams();
		// Shrinks the scroller by exactly the overflow: measured 600, popup 700, space 500 gives
		// 600 - 200 = 400.
		scrollParms.height = scroll.getMeasuredHeight() - (drawHeight - downSpace);
	    }
	}

	// Only the width is set here; the height stays WRAP_CONTENT from setupPopup.
	popupWindow.setWidth(drawWidth);
	eventTracker.perform();

	// The arrow position is relative to the popup's left edge.
	final int centerArrow = center - drawX;
	final int arrowId = onTop ? PopupActionWindow.arrowDownId : PopupActionWindow.arrowUpId;
	positionArrow(arrowId, centerArrow);
	applyAnimationStyle(deviceWidth, centerArrow, onTop);

	popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, drawX, drawY);
    }

    protected abstract void prepareContent();

    void measureContent(View contentView) {
	prepareContent();
	contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	contentView.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.AT_MOST),
		View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));
	setMeasuredSize(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    void setMeasuredSize(int width, int height) {
	contentWidth = width;
	contentHeight = height;
	// Sets only the 0x02 bit; other bits of measureFlags are kept.
	measureFlags |= MEASURED_SIZE_SET;
    }

    /**
     * Sets the animation mode used when the popup window shows and
     * dismisses.
     * 
     * @param anim One of the ANIM_ constants.
     */
    public void setAnimationStyle(int anim) {
	this.animationStyle = anim;
    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
	if (popupWindow != null)
	    popupWindow.dismiss();
    }

    public void dismissDelayed() {
	// A delay of 0 or less dismisses at once. setDismissOnClick(boolean) sets it to 0.
	if (dismissDelay > 0) {
	    // Dismiss delayed
	    handler.postDelayed(new Runnable() {
		public void run() {
		    popupWindow.dismiss();
		}
	    }, dismissDelay);
	} else {
	    // Dismiss immediately.
	    popupWindow.dismiss();
	}
    }

    // Set once the content size has been measured
    private static final int MEASURED_SIZE_SET = 0x02;

    /*
     * Position the arrow for the callout.
     */
    private void positionArrow(int which, int requestedX) {

	final ImageView showArrow = (which == arrowUpId) ? arrowUpView : arrowDownView;
	final ImageView hideArrow = (which == arrowUpId) ? arrowDownView : arrowUpView;
	// Both arrows use the up arrow's width, so the two images must match. Margin centers the
	// arrow: x 100, width 20 gives 90.
	final int arrowWidth = arrowUpView.getMeasuredWidth();

	// Setup the arrow
	showArrow.setVisibility(View.VISIBLE);
	final ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
	arrowParams.leftMargin = requestedX - arrowWidth / 2;
	// INVISIBLE keeps the hidden arrow's space, so the content does not shift between
	// orientations.
	hideArrow.setVisibility(View.INVISIBLE);
    }

    private void applyAnimationStyle(int deviceWidth, int arrowPos, boolean onTop) {
	final PopupWindow popup = popupWindow;
	switch (animationStyle) {
	case ANIM_AUTO:
	    // Divides by quarters using integer division first. For width 480, 120 or less is left,
	    // 121..359 center, 360 and up right.
	    if (arrowPos <= deviceWidth / 4) {
		popup.setAnimationStyle(onTop ? animGrowFromLeft : animShrinkToLeft);
	    } else if (arrowPos > deviceWidth / 4 && arrowPos < 3 * (deviceWidth / 4)) {
		popup.setAnimationStyle(onTop ? animGrowFromCenter : animShrinkToCenter);
	    } else {
		popup.setAnimationStyle(onTop ? animGrowFromRight : animShrinkToRight);
	    }
	    break;
	case ANIM_GROW_FROM_LEFT:
	    popup.setAnimationStyle(onTop ? animGrowFromLeft : animShrinkToLeft);
	    break;
	case ANIM_GROW_FROM_RIGHT:
	    popup.setAnimationStyle(onTop ? animGrowFromRight : animShrinkToRight);
	    break;
	case ANIM_GROW_FROM_CENTER:
	    popup.setAnimationStyle(onTop ? animGrowFromCenter : animShrinkToCenter);
	    break;
	case ANIM_FADE:
	    popup.setAnimationStyle(animFade);
	    break;
	case ANIM_NONE:
	    popup.setAnimationStyle(0);
	    break;
	case ANIM_DEFAULT:
	    // Passes -1 through unchanged, which PopupWindow treats as its default animation. It falls
	    // into the empty default, so unknown styles leave the previous animation in place.
	    popup.setAnimationStyle(animationStyle);
	default:
	}
    }

}
