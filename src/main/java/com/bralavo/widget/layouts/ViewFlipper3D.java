package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ViewFlipper;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.EasingAttrs;
import com.bralavo.trial.FlipAnimation;

/**
 * <p>{@link ViewFlipper} subclass that defines children and how they are
 * displayed when the user switches between them. In addition, it allows to flip
 * between them in a compact 3D-style Rotation animation.You can add
 * an arbitrary number of views to the view flipper and they will be
 * cycled through when you call {@link #showNext()}.</p>
 * 
 * @see ViewFlipper
 * @see FlipAnimation
 */
public class ViewFlipper3D extends ViewFlipper {
	/**
	 * Ticker
	 */
	private final Action ticker = BralaVoSdk.getSettings();
	
	/**
	 * Left-to-right flip direction
	 */
	public static final int FLIP_DIRECTION_LEFT_RIGHT = 0;
	/**
	 * Right-to-left flip direction
	 */
	public static final int FLIP_DIRECTION_RIGHT_LEFT = 1;
	
	/**
	 * Accelerate interpolator used if no custom value was set
	 */
	private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateInterpolator();
	
	/**
	 * Holds the animations applied by default on left-to-right direction
	 */
	private final FlipAnimation[] leftRightAnimations;
	/**
	 * Holds the animations applied on right-to-left direction
	 */
	private final FlipAnimation[] rightLeftAnimations;
	/**
	 * The current direction to flip the views
	 */
	private int flipDirection;
	
	/**
	 * Creates a new view flipper (set at runtime)
	 * @param context
	 */
	public ViewFlipper3D(Context context) {
		this(context, null);
	}
	
	public ViewFlipper3D(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The flipper's drawable state merges in the states of its children.
		setAddStatesFromChildren(true);
		// Drawing caches are kept after animations.
		setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
		
		// The animations must exist before readAttributes, because every setter it calls indexes
		// into both arrays.
		leftRightAnimations = createAnimations(FLIP_DIRECTION_LEFT_RIGHT);
		rightLeftAnimations = createAnimations(FLIP_DIRECTION_RIGHT_LEFT);
		
		readAttributes(context, attrs);
	}

	/**
	 * Reads the appearance from attributes
	 * @param context
	 * @param attrs
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		EasingAttrs easingAttrs = AttributeMapCache.getInstance(EasingAttrs.class);
		TypedArray array = context.obtainStyledAttributes(attrs, easingAttrs.getAttributeIds());
		
		setZoomScale(easingAttrs.getFactor(array));
		setFlipDirection(easingAttrs.getEasing(array));
		setFlipDuration(easingAttrs.getDelay(array));
		setFlipInterpolator(easingAttrs.getStyleRes(array));
		
		array.recycle();
	}
	
	/**
	 * Create the container to hold the animations for the direction
	 * @param direction
	 * @return the out animation at index 0, the in animation at index 1
	 */
	private FlipAnimation[] createAnimations(int direction) {
		FlipAnimation[] animations = new FlipAnimation[2];

		// find center relative to this view
		final int centerX = getWidth() / 2;
		final int centerY = getHeight() / 2;
		
		// provide declared values
		float fromDegrees = getFirstFromDegrees(direction);
		float toDegrees = getFirstToDegrees(direction);
		// zoom depth
		final float zoomScale = 0.75f;
		FlipAnimation.ScaleMode scaleMode = FlipAnimation.ScaleMode.SCALE_DOWN;
		
		// animation for the view that disappears
		FlipAnimation outAnim = new FlipAnimation(fromDegrees, toDegrees, centerX, centerY, zoomScale, scaleMode);
		// fillAfter keeps the end transform, so the out view stays at its final edge-on angle.
		outAnim.setFillAfter(true);

		// animation for the view that appears
		fromDegrees = getSecondFromDegrees(direction);
		toDegrees = getSecondToDegrees(direction);
		scaleMode = FlipAnimation.ScaleMode.SCALE_UP;
		FlipAnimation inAnim = new FlipAnimation(fromDegrees, toDegrees, centerX, centerY, zoomScale, scaleMode);
		inAnim.setFillAfter(true);
		// Index 1 holds the in animation and index 0 the out animation, and all setters and
		// setFlipDirection depend on that order.
		animations[1] = inAnim;
		animations[0] = outAnim;
		
		return animations;
	}
	
	/**
	 * The start degree of the disappearing view
	 * @param direction
	 * @return relative degree with sign to declare direction
	 */
	private static float getFirstFromDegrees(int direction) {
		// The out view always starts flat, and the direction only changes where it ends.
		return 0;
	}
	/**
	 * The start degree of the appearing view
	 * @param direction
	 * @return relative degree with sign to declare direction
	 */
	private static float getSecondFromDegrees(int direction) {
		float degrees = 0;
		switch (direction) {
		case FLIP_DIRECTION_LEFT_RIGHT: {
			// Left-right turns the out view from 0 to 90 and the in view from -90 to 0. Right-left
			// mirrors the signs. Any other direction leaves every angle at 0, so there is no
			// rotation.
			degrees = -90;
			break;
		}
		case FLIP_DIRECTION_RIGHT_LEFT: {
			degrees = 90;
			break;
		}
		}
		
		return degrees;
	}
	/**
	 * The end degree of the disappearing view
	 * @param direction
	 * @return relative degree with sign to declare direction
	 */
	private static float getFirstToDegrees(int direction) {
		float degrees = 0;
		switch (direction) {
		case FLIP_DIRECTION_LEFT_RIGHT: {
			degrees = 90;
			break;
		}
		case FLIP_DIRECTION_RIGHT_LEFT: {
			degrees = -90;
			break;
		}
		}
		
		return degrees;
	}
	/**
	 * The end degree of the appearing view
	 * @param direction
	 * @return relative degree
	 */
	private static float getSecondToDegrees(int direction) {
		return 0;
	}
	
	@Override
	public void setDisplayedChild(int whichChild) {
		// This index is taken before switching, and every other child is hidden with its animation
		// cleared. The current child stays so that super can animate it out.
		final int currentIndex = getDisplayedChild();
		
		// hide all other children and clear their animations
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (i != currentIndex) {
				final View child = getChildAt(i);
				child.clearAnimation();
				child.setVisibility(View.GONE);
			}
		}
		
		// do super action
		super.setDisplayedChild(whichChild);
	}

	/**
	 * Loads the interpolator to use during flipping
	 * @param interpolatorId - interpolator resource id, 0 for the default
	 */
	public void setFlipInterpolator(int interpolatorId) {
		// An id of 0 uses the shared static AccelerateInterpolator, and any other value is
		// loaded as an interpolator resource.
		setFlipInterpolator(interpolatorId == 0 ? DEFAULT_INTERPOLATOR : AnimationUtils.loadInterpolator(getContext(), interpolatorId));
	}

	/**
	 * Define the interpolator to use during flipping
	 * @param interpolator
	 */
	public void setFlipInterpolator(Interpolator interpolator) {
		leftRightAnimations[1].setInterpolator(interpolator);
		leftRightAnimations[0].setInterpolator(interpolator);
		

		rightLeftAnimations[1].setInterpolator(interpolator);
		rightLeftAnimations[0].setInterpolator(interpolator);
	}
	
	/**
	 * Defines the time in milli-seconds to use for flipping
	 * @param durationInMillis
	 */
	public void setFlipDuration(long durationInMillis) {
		// Each half gets half the time, and the in animation waits for the out one to finish. For
		// example, 1000 ms gives two 500 ms halves, and 1001 ms also gives 500.
		final long duration = durationInMillis / 2;
		// each half lasts the same, the in animation starts after the out animation
		leftRightAnimations[0].setDuration(duration);
		leftRightAnimations[1].setDuration(duration);
		leftRightAnimations[1].setStartOffset(duration);

		rightLeftAnimations[0].setDuration(duration);
		rightLeftAnimations[1].setDuration(duration);
		rightLeftAnimations[1].setStartOffset(duration);
	}
	
	/**
	 * Sets the zoom scale used while flipping
	 * @param zoom
	 */
	public void setZoomScale(float zoom) {
		leftRightAnimations[1].setZoomScale(zoom);
		leftRightAnimations[0].setZoomScale(zoom);
		rightLeftAnimations[1].setZoomScale(zoom);
		rightLeftAnimations[0].setZoomScale(zoom);
	}

	/**
	 * Defines the direction to use during flipping
	 * @param direction - the direction to flip the view
	 */
	public void setFlipDirection(int direction) {
		this.flipDirection = direction;
		
		// apply the animations of the direction
		FlipAnimation[] animations = getCurrentAnimations();
		// These go through super because this class's own setInAnimation and setOutAnimation do
		// nothing.
		super.setInAnimation(animations[1]);
		super.setOutAnimation(animations[0]);
	}
	
	/**
	 * Internal method<p></p>
	 * Use {@link #setFlipDirection(int)} as a more type-safe way to modifiy the appearance
	 */
	@Override
	public void setInAnimation(Animation inAnimation) {
	}
	/**
	 * Internal method<p></p>
	 * Use {@link #setFlipDirection(int)} as a more type-safe way to modifiy the appearance
	 */
	@Override
	public void setOutAnimation(Animation outAnimation) {
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ticker.perform();
		// The pivot is set once the size is known. For example, 320x480 gives a pivot of 160, 240.
		updatePivot();
	}

	/**
	 * Adjust the pivot point for the animations
	 */
	private void updatePivot() {
		// find center relative to this view
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		leftRightAnimations[1].setPivot(centerX, centerY);
		leftRightAnimations[0].setPivot(centerX, centerY);
		rightLeftAnimations[1].setPivot(centerX, centerY);
		rightLeftAnimations[0].setPivot(centerX, centerY);
	}

	/**
	 * Determines which animations should be applied based on current configuration
	 * @return the animations applied on view flipping
	 */
	private FlipAnimation[] getCurrentAnimations() {
		// Any value other than FLIP_DIRECTION_RIGHT_LEFT selects the left-right animations.
		return flipDirection == FLIP_DIRECTION_RIGHT_LEFT ? rightLeftAnimations : leftRightAnimations;
	}
}
