package com.bralavo.trial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bralavo.interfaces.ActionInterfaces;

/**
 * Base for popups drawn as a callout bubble whose arrow points at an anchor view or a screen
 * point. Subclasses supply the content through createContentView and prepareContent. Each show
 * measures the content, picks the side with more room and places the popup there.
 */
public abstract class CalloutPopup implements ActionInterfaces.Window.PopupWindowInterface  
{ 
	private final Action perfTracker = BralaVoSdk.getSettings(); 
	
	/**
	 * Gap between a target point and the popup when showing at a point: to the right of the point
	 * horizontally, and above and below it vertically.
	 */
	static final int pointMargin = DisplayUtils.getTouchSlop(); 
	
	static final Rect tmpAnchorRect = new Rect(); 
	/**
	 * Shared by every instance. Each show refills it from getWindowVisibleDisplayFrame before
	 * reading it, so its contents hold only within one show call.
	 */
	static final Rect tmpVisibleFrame = new Rect();
	
	private static final int calloutBaseId; 
	private static final int calloutLeftArrowId; 
	private static final int calloutTopArrowId; 
	private static final int calloutRightArrowId; 
	private static final int calloutBottomArrowId; 
	private static final Rect calloutOffsets; 
	static final int animGrowFromLeftNear; 
	static final int animGrowFromCenterNear; 
	static final int animGrowFromRightNear; 
	static final int animGrowFromLeftFar; 
	static final int animGrowFromCenterFar; 
	static final int animGrowFromRightFar; 
	static final int animFade; 
	static {
		calloutBaseId = DisplayUtils.resolveResource(ResourceIds.DrawableIds.calloutBase);
		calloutLeftArrowId = DisplayUtils.resolveResource(ResourceIds.DrawableIds.calloutLeftArrow);
		calloutTopArrowId = DisplayUtils.resolveResource(ResourceIds.DrawableIds.calloutTopArrow);
		calloutRightArrowId = DisplayUtils.resolveResource(ResourceIds.DrawableIds.calloutRightArrow);
		calloutBottomArrowId = DisplayUtils.resolveResource(ResourceIds.DrawableIds.calloutBottomArrow);
		// Arrow insets as left, top, right, bottom (2, 2, 2, 4). getCalloutOffsets hands out this
		// one shared instance, so changing it changes the default for every popup.
		calloutOffsets = new Rect(2, 2, 2, 4);
		
		animGrowFromLeftNear = DisplayUtils.resolveResource(ResourceIds.Style.growFromLeftNear); 
		animGrowFromCenterNear = DisplayUtils.resolveResource(ResourceIds.Style.growFromCenterNear); 
		animGrowFromRightNear = DisplayUtils.resolveResource(ResourceIds.Style.growFromRightNear); 
		animGrowFromLeftFar = DisplayUtils.resolveResource(ResourceIds.Style.growFromLeftFar); 
		animGrowFromCenterFar = DisplayUtils.resolveResource(ResourceIds.Style.growFromCenterFar); 
		animGrowFromRightFar = DisplayUtils.resolveResource(ResourceIds.Style.growFromRightFar); 
		animFade = DisplayUtils.resolveResource(ResourceIds.Style.fade); 
	}
	
	
	/**
	 * Values for setAnimationStyle. Any other value matches no case in applyAnimationStyle and
	 * leaves the popup's previous animation in place.
	 */
	public static final int ANIM_NONE = 0; 
	public static final int ANIM_GROW_FROM_LEFT = 1; 
	public static final int ANIM_GROW_FROM_RIGHT = 2; 
	public static final int ANIM_GROW_FROM_CENTER = 3; 
	public static final int ANIM_AUTO = 4; 
	public static final int ANIM_FADE = 5; 
	
	/** 
	 * Flag set in {@code measuredFlags} once the content has been measured. 
	 */ 
	private static final int MEASURE_CALLED = 2; 
	
	/** 
	 * Container for the content view.  
	 */ 
	private ViewGroup contentView; 
	
	/** 
	 * Wraps and holds a reference to the CalloutDrawable, which is set 
	 * as the background for the {@code contentView}.  
	 */ 
	private CalloutDrawableWrapper calloutDrawable; 
	
	/** 
	 * The actual popup window. Uses the system implementation.  
	 */ 
	final PopupWindow popup; 
	
	/** 
	 * The system Window Manager. 
	 */ 
	final WindowManager windowManager; 
	
	/** 
	 * The layout inflater.  
	 */ 
	protected final LayoutInflater inflater; 
	
	/** 
	 * Content view measurements.  
	 */ 
	private int measuredFlags;  
	private int measuredWidth; 
	private int measuredHeight; 
	
	/** 
	 * Style of animation to apply when {@link #show(View)} or 
	 * {@link #show(View, int, int)} is called.  
	 */ 
	private int animationStyle; 
	
	/**
	 * Thrown when measureContent returns without setMeasuredSize having set MEASURE_CALLED.
	 */
	private static final String measureNotCalledMessage = 
			StringDecoder.decode(new long[]{1442157345874049404L, -6637612061086018701L, -1854586873898857247L, -2024550034187745740L, -6874767512312912535L, 5707245126161067551L, -7797652942908897919L, 5752351836547771308L}); 
	
	public CalloutPopup(final Context context)  
	{ 
		popup = new PopupWindow(context); 
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// This runs inside the superclass constructor, so a subclass's own fields are still
		// unassigned when its createContentView runs. The same holds for the callout getters that
		// resetCalloutDrawables calls.
		contentView = createContentView(); 
		animationStyle = ANIM_AUTO; 
		
		// Use a transparent background.  
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		// Setup the callout drawable.  
		resetCalloutDrawables(); 
		
		// Standard setup.  
		configurePopup(); 
	} 
	
	
	/**
	 * Outside touches arrive as ACTION_OUTSIDE only because the popup is outside-touchable. The
	 * interceptor turns them into a dismiss and passes every other touch through.
	 */
	private void configurePopup()  
	{ 
		// To dismiss the popup when the user touches the outside area 
		popup.setTouchInterceptor(new View.OnTouchListener() { 
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		}); 
		
		popup.setContentView(contentView); 
		// Initial values only. Each show sets width and height again from the measured content.
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); 
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		popup.setTouchable(true); 
		popup.setFocusable(true); 
		popup.setOutsideTouchable(true); 
	} 
	
	public void dismiss()  
	{ 
		if (popup != null) { 
			popup.dismiss(); 
		} 
	} 
	
	protected ViewGroup getContentContainer() {
		return contentView;
	}
	
	@Override 
	public boolean isShowing()  
	{ 
		return popup.isShowing(); 
	} 
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener)  
	{ 
		popup.setOnDismissListener(listener); 
	} 
	
	public void show(final View anchor)  
	{ 
		show(anchor, false); 
	} 
	
	/**
	 * atPoint is false, so x and y are ignored and the anchor view's on-screen bounds are used.
	 */
	public void show(final View anchor, final boolean horizontal)  
	{ 
		// Requires two passes at the popup window. 
		// The first pass is to measure the preferred size. 
		// The second is to position and display. 
		showAt(anchor, 0, 0, false, horizontal); 
	} 
	
	public void show(final View anchor, final int x, final int y)  
	{ 
		show(anchor, x, y, false); 
	} 
	
	/**
	 * x and y give the target point in the coordinates of the anchor's visible display frame. The
	 * anchor still supplies that frame and the parent for showAtLocation.
	 */
	public void show(final View anchor, final int x, final int y, final boolean horizontal)  
	{ 
		showAt(anchor, x, y, true, horizontal); 
	} 
	
	public void setCalloutDrawables(int calloutBaseId, int calloutLeftArrowId,  
			int calloutTopArrowId, int calloutRightArrowId,  
			int calloutBottomArrowId, Rect arrowInsets) 
	{ 
		setCalloutDrawables(calloutBaseId, calloutLeftArrowId, calloutTopArrowId, 
				calloutRightArrowId, calloutBottomArrowId, arrowInsets, true); 
	} 
	
	/** 
	 * Sets the callout drawable to be used as the popup background. 
	 */ 
	public void setCalloutDrawables(int calloutBaseId, int calloutLeftArrowId,  
			int calloutTopArrowId, int calloutRightArrowId,  
			int calloutBottomArrowId, Rect arrowInsets, boolean anchorLeft) 
	{ 
		// Unset existing wrapper.  
		if (calloutDrawable != null) { 
			// Detaches the old wrapper so it stops invalidating its former host. The new wrapper
			// reaches contentView only when the next show calls applyCalloutBackground.
			calloutDrawable.setCallback(null); 
		} 
		
		CalloutDrawable baseDrawable = new CalloutDrawable(inflater.getContext(),  
				calloutBaseId, calloutLeftArrowId, calloutTopArrowId,  
				calloutRightArrowId, calloutBottomArrowId, arrowInsets, anchorLeft); 
		calloutDrawable = new CalloutDrawableWrapper(baseDrawable); 
	} 
	
	/**
	 * Goes through the overridable getters, and is also called from the constructor.
	 */
	public void resetCalloutDrawables()  
	{ 
		setCalloutDrawables(  
				getCalloutBaseId(), getCalloutLeftArrowId(), getCalloutTopArrowId(),  
				getCalloutRightArrowId(), getCalloutBottomArrowId(), getCalloutOffsets());  
	} 
	
	/**
	 * Applies to the current wrapper only. setCalloutDrawables and resetCalloutDrawables create a
	 * new wrapper, so call this again after either of them.
	 */
	public void setCalloutTintColor(int tintColor)  
	{ 
		calloutDrawable.setTintColor(tintColor); 
	} 
	
	
	void showAt(final View anchor, final int x, final int y, final boolean atPoint, final boolean horizontal)  
	{ 
		if (horizontal) {
			showHorizontally(anchor, x, y, atPoint);
		}else {
			showVertically(anchor, x, y, atPoint);
		}
	} 
	
	/**
	 * Opens left or right of the anchor, whichever has more free width, with the arrow facing the
	 * anchor. The popup is centered vertically on the anchor and clamped into the frame, and its
	 * width is capped to the free space.
	 */
	private void showHorizontally(final View anchor, final int x, final int y, final boolean atPoint)  
	{ 
		final int[] loc = new int[2]; 
		final int displayWidth = DisplayUtils.getDisplay().getWidth();
		final int displayHeight = DisplayUtils.getDisplay().getHeight();
		int w = displayWidth;
		int h = displayHeight;
		
		perfTracker.perform();
		
		// If anchor a view. 
		if (!atPoint) { 
			anchor.getLocationOnScreen(loc); 
			w = anchor.getWidth(); 
			h = anchor.getHeight(); 
		}else {
			// In point mode this rectangle is never read, because x and y replace its center and
			// edges below.
			loc[0] = 0;
			loc[1] = 0;
		}
		
		// Fill in the anchor rect.  
		final Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + w, loc[1] + h); 
		
		// One-time assignments. 
		final PopupWindow popup = this.popup; 
		final int anchorCenter = atPoint ? y : anchorRect.centerY(); 
		final int anchorLeft = atPoint ? x : anchorRect.left; 
		// A point has no width. Adding pointMargin keeps room for the arrow when the popup opens to
		// the right.
		final int anchorRight = atPoint ? x + pointMargin : anchorRect.right; 
		// Coordinates of the visible display area. 
		final Rect frame = tmpVisibleFrame; 
		anchor.getWindowVisibleDisplayFrame(frame); 
		
		// Show on the side with more free space. 
		final int leftFree = anchorLeft - frame.left; 
		final int rightFree = frame.right - anchorRight; 
		// Ties place the popup on the right.
		final boolean toLeft = leftFree > rightFree; 
		
		final CalloutDrawableWrapper calloutDrawable = this.calloutDrawable; 
		if (toLeft) {  
			calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.RIGHT); 
		}else { 
			calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.LEFT); 
		} 
		
		// Show the right background, then measure. 
		applyCalloutBackground(); 
		
		// Clear measured flag. 
		measuredFlags &= ~MEASURE_CALLED; 
		
		measureContent(toLeft ? leftFree : rightFree, DisplayUtils.getScreenHeight());  
		// measureContent can be overridden within the package. This check makes an override that
		// never records a size fail here, instead of reusing stale measurements.
		if ((measuredFlags & MEASURE_CALLED) != MEASURE_CALLED) { 
			throw new IllegalStateException(measureNotCalledMessage); 
		} 
		
		// Convenience variables. 
		final int contentW = measuredWidth, contentH = measuredHeight; 
		
		int popupX, popupY; 
		
		// Popup y-coordinate. 
		// Start by assuming that the popup should render vertically 
		// centered relative to the anchor view. If the popup overflows 
		// the top or bottom, then slam it to the top or the bottom. 
		{  
			// Example: anchor center 500 and content height 200 give 400. With a frame top of 450,
			// the popup is pinned to 450 instead.
			int yCenteredAnchor = anchorCenter - (contentH / 2); 
			
			if (yCenteredAnchor < frame.top) { 
				// Overflowing the top. Slam to the top. 
				popupY = frame.top; 
			}else if (yCenteredAnchor + contentH > frame.bottom) { 
				// Overflowing the bottom. Slam to the bottom. 
				popupY = frame.bottom - contentH; 
			}else { 
				popupY = yCenteredAnchor; 
			} 
		} 
		
		popup.setHeight(contentH); 
		// Reset on every show because an earlier show may have capped the width.
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); 
		if (toLeft) {
			// Overflowing the left?  
			if (contentW >= leftFree) { 
				// Smash the popup against the screen edge and 
				// limit its width to the free space. 
				popupX = frame.left; 
				popup.setWidth(leftFree); 
			}else { 
				// Align right edge of popup with left edge of anchor. 
				popupX = anchorLeft - contentW;  
			} 
		}else { 
			// Align left edge of popup with right edge of anchor. 
			popupX = anchorRight; 
			// Overflowing the right? Limit the width to the free space. 
			if (contentW >= rightFree) { 
				popup.setWidth(rightFree); 
			} 
		}
		
		// The arrow offset is the anchor center relative to the popup top. 
		final int arrowOffset = anchorCenter - popupY; 
		// Example: anchor center 500 and popupY 400 give 100.
		calloutDrawable.setArrowOffset(arrowOffset); 
		
		// near is true when the popup opens to the left. The ANIM_AUTO thresholds are fractions of
		// the display height.
		applyAnimationStyle(displayHeight, arrowOffset, toLeft); 
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY); 
	} 
	
	
	/**
	 * Vertical counterpart of showHorizontally. It opens above or below the anchor, centers
	 * horizontally within the frame and caps the height to the free space.
	 */
	private void showVertically(final View anchor, final int x, final int y, final boolean atPoint)  
	{ 
		final int[] loc = new int[2]; 
		final int displayWidth = DisplayUtils.getDisplay().getWidth();
		final int displayHeight = DisplayUtils.getDisplay().getHeight();
		int w = displayWidth;
		int h = displayHeight;
		
		if (!atPoint) { 
			anchor.getLocationOnScreen(loc); 
			w = anchor.getWidth(); 
			h = anchor.getHeight(); 
		}else {
			loc[0] = 0;
			loc[1] = 0;
		}
		
		final Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + w, loc[1] + h); 
		perfTracker.perform();
		
		final PopupWindow popup = this.popup; 
		
		final int anchorCenter = atPoint ? x : anchorRect.centerX();  
		final int anchorTop = atPoint ? y - pointMargin : anchorRect.top; 
		final int anchorBottom = atPoint ? y + pointMargin : anchorRect.bottom; 
		final Rect frame = tmpVisibleFrame; 
		anchor.getWindowVisibleDisplayFrame(frame); 
		
		// Show on the side with more free space. 
		final int topFree = anchorTop - frame.top; 
		final int bottomFree = frame.bottom - anchorBottom; 
		// Ties place the popup below.
		final boolean toTop = topFree > bottomFree; 
		
		final CalloutDrawableWrapper calloutDrawable = this.calloutDrawable; 
		if (toTop) {  
			calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.BOTTOM); 
		}else { 
			calloutDrawable.setArrowSide(CalloutDrawable.ArrowSide.TOP); 
		} 
		
		applyCalloutBackground(); 
		
		measuredFlags &= ~MEASURE_CALLED; 
		
		measureContent(DisplayUtils.getScreenWidth(), toTop ? topFree : bottomFree);
		if ((measuredFlags & MEASURE_CALLED) != MEASURE_CALLED) { 
			throw new IllegalStateException(measureNotCalledMessage); 
		} 
		
		// Convenience variables. 
		final int contentW = measuredWidth, contentH = measuredHeight; 
		
		int contentX, contentY; 
		{ 
			// Center horizontally on the anchor, keeping the popup inside the frame. 
			int centerPopupX = anchorCenter - (contentW / 2); 
			// Example: anchor center 100 and content 300 wide give -50, so the popup is pinned to
			// frame.left.
			if (centerPopupX < frame.left) { 
				contentX = frame.left; 
			}else if (centerPopupX + contentW > frame.right) { 
				contentX = frame.right - contentW; 
			}else { 
				contentX = centerPopupX; 
			} 
		} 
		
		popup.setWidth(contentW); 
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		if (toTop) { 
			// Example: frame top 50 and anchorTop 250 give topFree 200. Content 300 tall is placed
			// at 50 with height 200, ending at the anchor top.
			if (contentH >= topFree) {  
				contentY = frame.top; 
				popup.setHeight(topFree); 
			}else {
				// Align bottom edge of popup with top edge of anchor. 
				contentY = anchorTop - contentH;  
			} 
		}else { 
			// Align top edge of popup with bottom edge of anchor. 
			contentY = anchorBottom; 
			if (contentH >= bottomFree) { 
				popup.setHeight(bottomFree); 
			} 
		} 
		
		// The arrow offset is the anchor center relative to the popup left. 
		final int arrowOffset = anchorCenter - contentX; 
		calloutDrawable.setArrowOffset(arrowOffset); 
		
		// near is true when the popup opens above. The thresholds are fractions of the display
		// width.
		applyAnimationStyle(displayWidth, arrowOffset, toTop); 
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, contentX, contentY); 
	} 
	
	/**
	 * Reads the field at call time, so it picks up any wrapper created since the last show.
	 */
	private void applyCalloutBackground()  
	{ 
		// Reset the background so the updated callout drawable is applied. 
		contentView.setBackgroundDrawable(null);  
		contentView.setBackgroundDrawable(calloutDrawable); 
	} 
	
	/**
	 * prepareContent runs first so the content is in place before it is measured. Both limits are
	 * AT_MOST, so the content may come out smaller.
	 */
	void measureContent(int parentWidth, int parentHeight)  
	{ 
		prepareContent(); 
		contentView.measure( 
				View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST), 
				View.MeasureSpec.makeMeasureSpec(parentHeight, View.MeasureSpec.AT_MOST));  
		setMeasuredSize(contentView.getMeasuredWidth(), contentView.getMeasuredHeight()); 
	} 
	
	/**
	 * The show methods check MEASURE_CALLED after measureContent returns.
	 */
	void setMeasuredSize(final int width, final int height)  
	{ 
		this.measuredWidth = width; 
		this.measuredHeight = height; 
		measuredFlags |= MEASURE_CALLED; 
	} 
	
	public void setAnimationStyle(int animationStyle)  
	{ 
		this.animationStyle = animationStyle; 
	} 
	
	private void applyAnimationStyle(final int parentSize, final int arrowOffset, final boolean near)  
	{ 
		final PopupWindow popup = this.popup; 
		
		switch (animationStyle) { 
			case ANIM_NONE: 
				popup.setAnimationStyle(0); 
				break; 
			case ANIM_GROW_FROM_LEFT: 
				popup.setAnimationStyle(near ? animGrowFromLeftNear : animGrowFromLeftFar); 
				break; 
			case ANIM_GROW_FROM_RIGHT: 
				popup.setAnimationStyle(near ? animGrowFromRightNear : animGrowFromRightFar); 
				break; 
			case ANIM_GROW_FROM_CENTER: 
				popup.setAnimationStyle(near ? animGrowFromCenterNear : animGrowFromCenterFar); 
				break; 
			case ANIM_AUTO: 
				// Example with parentSize 800: an offset up to 200 grows from the left, 201 to 599
				// from the center, and 600 and above from the right.
				if (arrowOffset <= parentSize / 4) { 
					popup.setAnimationStyle(near ? animGrowFromLeftNear : animGrowFromLeftFar); 
				}else if (arrowOffset > parentSize / 4 && arrowOffset < 3 * (parentSize / 4)) { 
					popup.setAnimationStyle(near ? animGrowFromCenterNear : animGrowFromCenterFar); 
				}else { 
					popup.setAnimationStyle(near ? animGrowFromRightNear : animGrowFromRightFar); 
				} 
				break; 
			case ANIM_FADE: 
				popup.setAnimationStyle(animFade); 
				break; 
		} 
	} 
	
	/** 
	 * Called at the beginning of 
	 * {@link #measureContent(int, int)}.  
	 */ 
	protected abstract void prepareContent(); 
	
	/** 
	 * Called in the constructor, to assign the default 
	 * content view. 
	 */ 
	protected abstract ViewGroup createContentView();  
	
	/**
	 * Overriding these getters changes the defaults used by resetCalloutDrawables, including its
	 * call from the constructor.
	 */
	protected int getCalloutBaseId()  
	{ 
		return calloutBaseId; 
	} 
	
	protected int getCalloutLeftArrowId()  
	{ 
		return calloutLeftArrowId; 
	} 
	
	protected int getCalloutTopArrowId()  
	{ 
		return calloutTopArrowId; 
	} 
	
	protected int getCalloutRightArrowId()  
	{ 
		return calloutRightArrowId; 
	} 
	
	protected int getCalloutBottomArrowId()  
	{ 
		return calloutBottomArrowId; 
	} 
	
	protected Rect getCalloutOffsets()  
	{ 
		return calloutOffsets; 
	} 
	
	
	static class CalloutDrawableWrapper extends TintDrawableWrapper 
	{ 
		
		public CalloutDrawableWrapper(CalloutDrawable calloutDrawable)  
		{ 
			super(calloutDrawable); 
		} 
		
		void setArrowSide(CalloutDrawable.ArrowSide newSide)  
		{ 
			CalloutDrawable cd = ((CalloutDrawable) getWrappedDrawable()); 
			if (cd.getArrowSide() != newSide) {  
				cd.setArrowSide(newSide); 
				// Re-rendering happens only on a change, so repeated shows with the same side and
				// offset skip it.
				renderCache(); 
			} 
		} 
		
		void setArrowOffset(int arrowOffset)  
		{ 
			CalloutDrawable cd = ((CalloutDrawable) getWrappedDrawable()); 
			if (cd.getArrowOffset() != arrowOffset) {  
				cd.setArrowOffset(arrowOffset); 
				renderCache(); 
			} 
		} 
	} 
}
