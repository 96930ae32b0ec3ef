package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bralavo.interfaces.WrapperViewInterface;
import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.CommonAttrs;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.GraphicCache;
import com.bralavo.trial.GraphicCacheFactory;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.MathUtils;
import com.bralavo.trial.CompatUtils;

/**
 * A single-child frame layout that, while reflecting, grows its height by two floor gaps plus the
 * reflection. It renders the child into a GraphicCache bitmap, mirrors it below with a fading
 * gradient and copies the result with an optional darken or fade effect.
 */
public class ReflectionLayout extends FrameLayout implements WrapperViewInterface, GraphicCache.Listener {
	/**
	 * Ticker
	 */
	private final Action ticker = BralaVoSdk.getSettings();
	
	/**
	 * Appearance matrix
	 */
	private final Matrix reflectionMatrix = new Matrix();

	/**
	 * Gap in px between the content and its reflection
	 */
	private int floorGap;
	
	/**
	 * Draw filter applied when no reflection is drawn
	 */
	private static final DrawFilter DRAW_FILTER = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Whether the view reflects or not
	 */
	private boolean reflected;
	
	/**
	 * Paint used to draw the cached content with the current effect
	 */
	private final Paint effectPaint;
	
	/**
	 * Paint to draw the reflection
	 */
	private final Paint reflectionPaint;
	
	/**
	 * Reflection strength (mainly opacity)
	 */
	private float reflectionStrength;

	/**
	 * Reflection gradient pattern shader
	 */
	private LinearGradient reflectionGradient;
	
	/**
	 * The reflection height relative to view height
	 */
	private float reflectionHeightFactor;
	
	/**
	 * Reflection cache
	 */
	private GraphicCache graphicCache;

	/**
	 * The current effect type
	 */
	private int effectType;
	
	/**
	 * Clip bounds of the canvas
	 */
	private final Rect clipBounds = new Rect();

	/**
	 * Bounds of the reflection region, updated on layout
	 */
	private final Rect reflectionBounds = new Rect();
	
	/**
	 * Part of the reflection region inside the visible view bounds
	 */
	private final Rect reflectionClip = new Rect();
	
	/**
	 * Clip bounds to draw content onto
	 */
	private final Rect childBounds = new Rect();
	
	/**
	 * View bounds to compute on each draw call to check for region overlap
	 */
	private final Rect viewBounds = new Rect();
	
	/**
	 * Re-use rect for checking source bounds and reflection bounds intersect
	 */
	private final Rect intersectBounds = new Rect();
	
	/**
	 * Temporary point object
	 */
	private final Point offsetPoint = new Point();
	
	/**
	 * Value to apply the scaling
	 */
	private float effectStrength;
	
	/**
	 * Internally set flag to indicate that view needs invalidation during draw traversal
	 */
	private boolean needsInvalidate;

	/**
	 * Whether the child was drawn on the last pass
	 */
	private boolean lastChildDrawn;
	
	/**
	 * Message of the exception thrown when a second child is added
	 */
	private final String errorMessage = LongArrayCodec.decode(new long[] {8726968636777357741L, 759856127696758603L, 1455532351917816155L, 6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L });

	/**
	 * Layout parameters
	 */
	private static final LayoutParams DEFAULT_LAYOUT_PARAMS = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	/**
	 * Creates a new reflection layout
	 * @param context
	 */
	public ReflectionLayout(Context context) {
		this(context, null);
	}
	
	public ReflectionLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ReflectionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// anti-aliasing for the reflection
		effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		// reflection bitmap is pre-multiplied with alpha-fade
		Paint reflectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// DST_IN keeps the mirrored pixels only where the gradient has alpha. The reflection
		// therefore fades from reflectionStrength opacity at its top to transparent.
		reflectionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		this.reflectionPaint = reflectionPaint;
		
		readAttributes(context, attrs, defStyle);
		
		if (CompatUtils.isHoneycombOrLater()) CompatUtils.setLayerType(this, View.LAYER_TYPE_NONE, null);
	}

	/**
	 * Reads appearance from given attributes
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		CommonAttrs commonAttrs = AttributeMapCache.getInstance(CommonAttrs.class);
		TypedArray array = context.obtainStyledAttributes(attrs, commonAttrs.getAttributeIds(), defStyle, 0);
		
		// appearance
		setReflected(commonAttrs.isCollapsible(array));
		setFloorGap(commonAttrs.getMinSize(array));
		// This setter always leaves reflectionGradient and the reflection paint shader non-null,
		// and drawReflection depends on that.
		setReflectionStrength(commonAttrs.getRatio(array));
		setReflectionHeightFactor(commonAttrs.getAlpha(array));
		setEffectType(commonAttrs.getMode(array));
		setEffectStrength(commonAttrs.getThreshold(array));

		array.recycle();
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// A copy, so that each child changes only its own params.
		return new LayoutParams(DEFAULT_LAYOUT_PARAMS);
	}

	/**
	 * Returns the cache, creating it if needed
	 * @return an instance of {@link GraphicCache}
	 */
	private GraphicCache getGraphicCache() {
		// The cache is created lazily. Because detaching drops it, the next draw after
		// re-attaching creates a new one.
		if (graphicCache == null) {			
			// create
			graphicCache = GraphicCacheFactory.create();
		}

		return graphicCache;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// default result
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// get result
		final int baseHeight = getMeasuredHeight();
		int width = getMeasuredWidth();
		
		// nothing to reflect without a size
		if (baseHeight == 0 || width == 0) return;
		
		// take reflection into account
		int height = baseHeight;

		final boolean shouldReflect = shouldReflect();
		
		if (shouldReflect) {
			// Example: baseHeight 200, factor 0.5 and floorGap 4 give a reflectionHeight of 100
			// and a height of 200 + 8 + 100 = 308.
			final int reflectionHeight = (int) (reflectionHeightFactor * baseHeight);
			height += (floorGap*2) + reflectionHeight;
			
			// finally apply the adjusted measurements
			width = resolveSize(width, widthMeasureSpec);
			height = resolveSize(height, heightMeasureSpec);
			setMeasuredDimension(width, height);
			
			// cache reflection height to re-use it during layout operation
			this.reflectionHeight = getMeasuredHeight() - baseHeight - (floorGap*2);
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A second child throws, so the layout holds at most one child.
		if (getChildCount() >= 1) throw new IllegalStateException(errorMessage);
		super.addView(child, index, params);
	}
	
	/*
	 * The pressed state is not passed on to the children
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {
	}

	/**
	 * Determines whether the surface should be reflected
	 * @return true/false
	 */
	protected boolean shouldReflect() {
		// Both the flag and a positive factor are required. If either is missing, measure, layout
		// and draw behave like a plain FrameLayout.
		return reflected && reflectionHeightFactor > 0;
	}
	
	/**
	 * This is the reflection height in px from the last onMeasure that reflected, and onLayout
	 * reads it. It only holds a current value after such a measure.
	 */
	private int reflectionHeight;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final boolean shouldReflect = shouldReflect();
		// adjust the bottom bounds to respect the content size
		if (shouldReflect) {
			final int floorGap = this.floorGap;
			final int reflectionHeight = this.reflectionHeight;
			
			// Children are laid out only above the gaps and the reflection, so with b 308, gap 4
			// and reflection 100, b becomes 200. changed is forced to true so FrameLayout lays the
			// child out against the reduced bottom.
			b -= (floorGap*2) + (reflectionHeight);
			changed = true;
		}
		// layout the content (and all childs)
		super.onLayout(changed, l, t, r, b);

		// update cached reflection positions
		final int reflectionTop;
		
		// bottom of the actual view
		int height = getHeight();
		
		if (shouldReflect) {
			final int floorGap = this.floorGap;
			// get the height of the reflection
			final int reflectionHeight = this.reflectionHeight;
			
			// update the masking region boundaries for the reflection
			reflectionTop = height - getPaddingBottom() - (reflectionHeight + floorGap);
		}
		else {
			// no reflection currently
			// means top is out-of-bound
			reflectionTop = height;
		}
		
		// cache the boundaries
		reflectionBounds.set(0, reflectionTop, getWidth(), getHeight() - getPaddingBottom());
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (graphicCache != null) {
			// The listener is unregistered before the reference is dropped.
			graphicCache.removeListener(this);
			graphicCache = null;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (!shouldReflect()) {
			// apply the draw filter
			canvas.setDrawFilter(DRAW_FILTER);

			// default draw implementation
			super.dispatchDraw(canvas);
			return;
		}
		
		// check current clip
		Rect clipBounds = this.clipBounds;
		// An empty clip draws nothing, and the ticker is not performed either.
		if (!canvas.getClipBounds(clipBounds)) return; 
		
		// set the canvas clip to expand the content drawing area to the bottom if needed
		final int scrollX = getScrollX();
		final int scrollY = getScrollY();
		final int left = scrollX;
		final int top = scrollY - getTop();
		final int right = scrollX + getWidth();
		final int bottom = scrollY + getHeight();
		
		// save to restore it later
		canvas.save();

		// clip to the view bounds
		canvas.clipRect(left, top, right, bottom);
		// fetch the new clip
		if (!canvas.getClipBounds(clipBounds)) {
			canvas.restore();
			return;
		}
		
		// prepare visible-bounds checks
		Rect reflectionBounds = this.reflectionBounds;
		Rect viewBounds = this.viewBounds;
		computeVisibleRect(viewBounds);
		Rect intersectRect = this.intersectBounds;
		intersectRect.set(viewBounds);
		final boolean intersectsClip = intersectRect.intersect(clipBounds);
		Rect reflectionClip = this.reflectionClip;
		reflectionClip.set(reflectionBounds);
		// check if reflection region is visible
		final boolean reflectionVisible = reflectionClip.intersect(viewBounds);
		final boolean reflectionFullyVisible = intersectRect.top <= reflectionClip.top && intersectRect.bottom >= reflectionClip.bottom;
		final boolean reflectionContained = viewBounds.contains(reflectionClip);
		// provide buffer zone around the visible part
		intersectRect.inset(-1, -1);
		final boolean needsRefresh = !reflectionContained || !intersectsClip || (reflectionFullyVisible && reflectionVisible);
		final boolean contentFullyVisible = intersectRect.contains(viewBounds);
		// intersectRect was grown by 1px on each side, which leaves top + bottom unchanged. The
		// sums match only when the visible part is vertically centred like the view, e.g. 0..300
		// widened to -1..301.
		final boolean fullyVisible = intersectRect.contains(clipBounds)
							&& intersectRect.top + intersectRect.bottom == viewBounds.top + viewBounds.bottom;

		// invalidate while the reflection is only partly visible
		needsInvalidate = !needsRefresh && !contentFullyVisible && !fullyVisible;
		
		// default draw implementation
		// will invoke drawChild for each child
		super.dispatchDraw(canvas);

		// redraw on the next frame
		if (needsInvalidate) {
			invalidate();
		}

		// discard to reset the clipping
		canvas.restore();
		
		ticker.perform();
	}

	private boolean computeVisibleRect(Rect bounds) {
		// visible rect relative to this view
		Point offset = this.offsetPoint;
		if (getGlobalVisibleRect(bounds, offset)) {
			// The global rect is shifted by this view's global origin, which turns it into this
			// view's own coordinates.
			bounds.offset(-offset.x, -offset.y);
			return true;
		}
		
		return false;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (!shouldReflect()) {
			return super.drawChild(canvas, child, drawingTime);
		}
		
		// guard the shared clip rect
		final Rect sourceRect = clipBounds;
		synchronized (sourceRect) {
			if (!canvas.getClipBounds(sourceRect)) return false;
		}

		Rect childBounds = this.childBounds;
		childBounds.set(sourceRect);
		// widen horizontally by one pixel
		childBounds.inset(-1, 0);
		GraphicCache.CacheEntry cacheEntry = getGraphicCache().obtain(this, childBounds);
		// The cache canvas clip may differ from the requested bounds, which is why childBounds is
		// re-read from it before use.
		Canvas targetCanvas = cacheEntry.canvas;
		
		// update to the exact clip of the cache canvas
		targetCanvas.getClipBounds(childBounds);
		
		// let the child draw to the temp canvas
		targetCanvas.save();
		// move the temp canvas to the source clip origin
		targetCanvas.translate(-sourceRect.left, -sourceRect.top);

		// first draw the actual content
		final boolean drawn = super.drawChild(targetCanvas, child, drawingTime);

		// child stopped drawing, so redraw the parent
		if (lastChildDrawn && !drawn) {
			// drawChild reports whether further drawing is pending. When that flips from true to
			// false, the parent is invalidated once so that it receives the final frame.
			ViewParent parent = getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup)parent).invalidate();
			}
		}
		lastChildDrawn = drawn;
		
		// reset to the original canvas
		targetCanvas.restore();
		// The reflection is drawn after the restore, so the cache canvas is back to its
		// untranslated state, and childBounds still holds its clip.
		drawReflection(canvas, cacheEntry, child);
		
		return drawn;
	}

	/**
	 * Draws the reflected content and applies the masking to as bitmap from cache 
	 * @param canvas
	 * @param cacheEntry
	 * @param child
	 */
	private void drawReflection(Canvas canvas, GraphicCache.CacheEntry cacheEntry, View child) {
		// cacheRect aliases childBounds, which is shared with drawChild and overwritten here.
		final Rect cacheRect = childBounds;
		
		// get the current bounds
		final Rect clipBounds = this.clipBounds;
		synchronized (clipBounds) {
			if (!canvas.getClipBounds(clipBounds)) return;
		}
		
		final Canvas cacheCanvas = cacheEntry.canvas;
		// update to the exact clip of the cache canvas
		cacheCanvas.getClipBounds(cacheRect);
		
		// check if anything has been drawn in the region
		if (cacheRect.isEmpty()) return;
		
		// get the current effect
		final int effectType = this.effectType;
		
		if (shouldReflect()) {
			// apply rotated whole content to the reflection region
			Rect reflectionBounds = this.reflectionBounds;
			// reflection top relative to the clip
			final int position = reflectionBounds.top - clipBounds.top;

			// save to restore it later
			cacheCanvas.save();
			final int clipBottom = position + reflectionBounds.height();
			cacheCanvas.clipRect(0, position, cacheRect.width(), clipBottom);

			// get the preconfigured matrix
			Matrix matrix = getReflectionMatrix();
			// mirror around the reflection top
			matrix.preTranslate(0, -position);
			// preTranslate and postTranslate around the flip mirror about y = position, so a row y
			// lands at 2 * position - y. With position 204, content row 200 lands at 208 and row
			// 100 at 308. Together with the empty gap rows this leaves 2 * floorGap between the
			// content and its mirror image.
			matrix.postTranslate(0, position);
			// apply and transform
			cacheCanvas.drawBitmap(cacheEntry.bitmap, matrix, null);
			
			// use paint with transparent gradient
			Paint paint = reflectionPaint;
			// fades from the reflection strength to transparent
			LinearGradient gradient = reflectionGradient;
			// scale it to the required length
			final float scaleY = reflectionBounds.height();
			matrix.reset();
			// The gradient is defined over y 0..1, so it is scaled to the reflection height. CLAMP
			// keeps rows beyond it at the end colours.
			matrix.setScale(1, scaleY);
			gradient.setLocalMatrix(matrix);

			// update position and apply masking
			cacheCanvas.translate(0, position);
			// The canvas is translated to the reflection top, so this rect covers exactly the
			// mirrored region that DST_IN fades.
			cacheCanvas.drawRect(0, 0, cacheRect.width(), reflectionBounds.height(), paint);

			// discard to reset the clipping
			cacheCanvas.restore();
		}
		
		// first fetch paint obj from cache
		Paint paint = getEffectPaint();

		// apply the effect
		final float factor = effectStrength;
		// 1: darken
		if (effectType == 1) {
			// keep value in defined bounds
			final float value = MathUtils.clamp(factor, 0f, 1f);
			// darken white by the strength
			final int rgb = ColorUtils.darken(Color.WHITE, value);
			// MULTIPLY with a colour derived from white dims every channel. The clamp keeps the
			// strength within 0..1.
			paint.setColorFilter(new PorterDuffColorFilter(rgb, PorterDuff.Mode.MULTIPLY));
		}
		// 2: fade
		if (effectType == 2) {
			// Example: a factor of 0.25 gives an alpha of 0.75, which becomes 191. A factor of 1
			// or more makes the content invisible.
			float alpha = 1f - factor;
			// keep value in defined bounds
			final float value = MathUtils.clamp(alpha, 0f, 1f);
			paint.setAlpha((int) (255 * value));
		}
		
		// copy cache content to particular surface position
		final int left = clipBounds.left;
		final int top = clipBounds.top;
		final int viewHeight = clipBounds.height();
		final int viewWidth = clipBounds.width();
		final int cacheHeight = cacheRect.height();
		final int cacheWidth = cacheRect.width();
		// The destination is resized to the cached size so the bitmap is copied 1:1 without
		// scaling, anchored at the clip's top-left.
		if (cacheHeight != viewHeight || cacheWidth != viewWidth) {
			// adjust the bounds to the size of the cached region
			clipBounds.set(left, top, left + cacheWidth, top + cacheHeight);
		}
		canvas.drawBitmap(cacheEntry.bitmap, cacheRect, clipBounds, paint);
	}
	
	/**
	 * Returns the effect paint reset to its defaults
	 */
	private Paint getEffectPaint() {
		// ensure effect is removed
		Paint paint = effectPaint;
		// effectPaint is shared across draws, so every effect is cleared first. Otherwise a
		// previous darken or fade would carry over.
		paint.setColorFilter(null);
		paint.setAlpha(0xFF); // opaque by default
		paint.setMaskFilter(null);
		return paint;
	}

	/**
	 * Returns the reset matrix that mirrors vertically
	 */
	private Matrix getReflectionMatrix() {
		Matrix matrix = this.reflectionMatrix;
		matrix.reset();
		// On the freshly reset matrix this is a plain vertical flip, scale(1, -1).
		matrix.preScale(1, -1);
		return matrix;
	}

	public View getWrappedView() {
		// Returns null when there is no child.
		return this.getChildAt(0);
	}
	
	/**
	 * Sets whether the view should reflect or not
	 * @param reflected
	 */
	public void setReflected(boolean reflected) {
		this.reflected = reflected;
		// The reflection adds to the measured height, so a new layout is needed.
		requestLayout();
	}

	/**
	 * Determines whether the reflection is enabled or not
	 * @return true if the reflection is enabled, false otherwise
	 */
	public boolean isReflected() {
		return reflected;
	}

	/**
	 * Defines the gap in pixels between the content and its reflection
	 * @param floorGap
	 */
	public void setFloorGap(int floorGap) {
		this.floorGap = floorGap;
		// The gap adds twice to the measured height, so a new layout is needed.
		requestLayout();
	}

	/**
	 * Returns the gap between the content and its reflection
	 * @return size in absolute pixels
	 */
	public int getFloorGap() {
		return floorGap;
	}

	/**
	 * Returns the y position of the reflection itself 
	 */
	public int getReflectionTop() {
		return reflectionBounds.top;
	}

	/**
	 * Defines the strength to use for reflection
	 * @param reflectionStrength value between 0 and 1
	 */
	public void setReflectionStrength(float reflectionStrength) {
		// clamp to valid range
		reflectionStrength = MathUtils.clamp(reflectionStrength, 0, 1);
		// no need to recreate each time if it does not change
		// so compare as int instead of float
		final int oldAlphaInt = (int) (255 * this.reflectionStrength);
		// Strengths are compared as 0..255 ints so that tiny float changes keep the cached
		// gradient. For example, 0.5 and 0.501 both give 127.
		final int alphaInt = (int) (255 * reflectionStrength);
		// use cached value by default
		LinearGradient gradient = reflectionGradient;
		// if alpha changed
		if (oldAlphaInt != alphaInt) {
			// The gradient runs from white at the given alpha to transparent white. Under DST_IN
			// only its alpha matters.
			gradient = new LinearGradient(0f, 0f, 0f, 1f, Color.argb(alphaInt, 0xff, 0xff, 0xff), 0x00ffffff, Shader.TileMode.CLAMP);
		}
		// or not created at all
		else if (gradient == null) {
			// On the first call the stored strength is 0, so a new strength of 0 lands here and
			// builds a fully transparent gradient.
			gradient = new LinearGradient(0f, 0f, 0f, 1f, Color.argb(oldAlphaInt, 0xff, 0xff, 0xff), 0x00ffffff, Shader.TileMode.CLAMP);
		}
		// store and reuse
		reflectionGradient = gradient;
		reflectionPaint.setShader(gradient);
		
		this.reflectionStrength = reflectionStrength;
	}
	
	/**
	 * Returns the {@link #setReflectionStrength(float)}
	 */
	public float getReflectionStrength() {
		return reflectionStrength;
	}
	
	/**
	 * Defines the factor of the reflection size relative to the view without reflection
	 * @param factor - relative height value, clamped to 0..1
	 */
	public void setReflectionHeightFactor(float factor) {
		// clamp to valid range
		reflectionHeightFactor = MathUtils.clamp(factor, 0, 1);
		// The reflection adds to the measured height, so a new layout is needed.
		requestLayout();
	}
	/**
	 * Returns {@link #setReflectionHeightFactor(float)}
	 */
	public float getReflectionHeightFactor() {
		return reflectionHeightFactor;
	}

	/**
	 * Defines the type of effect applied when drawing the content (1 darkens, 2 fades)
	 * @param type
	 */
	public void setEffectType(int type) {
		// Types other than 1 and 2 draw the content without any effect.
		effectType = type;
	}
	
	/**
	 * Value used to represent alpha and scaling
	 * @param strength - absolute strength. for opaque specify 1, for half alpha specify 0.5f
	 */
	public void setEffectStrength(float strength) {
		// Negative strengths act like their positive counterparts.
		this.effectStrength = Math.abs(strength);
	}
	
	/**
	 * Returns the value applied on the view
	 */
	protected float getEffectStrength() {
		return effectStrength;
	}
}
