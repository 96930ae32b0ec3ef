/*
 * Scales each child after the parent class has applied its own transform. The more its offset
 * value moves from 0 toward ±1, the more the child shrinks toward getScale(). The scale pivots on
 * the child's horizontal center and its reflection top, so that edge line stays put while the
 * child shrinks. The scale factor is read from styled attributes when the view is built.
 */
package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.MathUtils;
import com.bralavo.trial.OpacityAttrs;
import com.bralavo.trial.ViewUtils;
import com.bralavo.widget.layouts.ReflectionLayout;

public class GalleryFlowScale extends GalleryFlowCover {
	private final Matrix scaleMatrix = new Matrix();
	private float scale;

	public GalleryFlowScale(Context context) {
		this(context, null);
	}

	public GalleryFlowScale(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryFlowScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		OpacityAttrs oa = AttributeMapCache.getInstance(OpacityAttrs.class);
		TypedArray a = context.obtainStyledAttributes(attrs,
													  oa.getAttributeIds(),
													  defStyle, 0);
		setScale(oa.getOpacity(a));
		a.recycle();
	}
	
	
	/**
	 * Set the scale factor applied to the images.
	 * @param scale The scale factor; its absolute value is used.
	 */
	public void setScale(float scale) {
		this.scale = Math.abs(scale);
		// Redraw so the next pass of transformChild uses the new factor.
		invalidate();
	}
	
	/**
	 * Get the scale factor applied to the images.
	 */
	public float getScale() {
		return scale;
	}
	
	@Override
	public void transformChild(ReflectionLayout child, Transformation transformation) {
		// The parent's matrix is built first, and the scale below is post-concatenated onto it.
		super.transformChild(child, transformation);
		int childCenter = ViewUtils.getCenterX(child);
		float offset = initViewRecycler(childCenter);
		Matrix matrix = transformation.getMatrix();
		int childWidth = child.getWidth();
		float reflectionTop = child.getReflectionTop();
		// scale
		float x = childWidth * 0.5f, y = reflectionTop;
		// Offsets beyond ±1 are clamped, so factor stays in 0..1 and far children get exactly
		// getScale().
		float factor = Math.abs(MathUtils.clamp(offset, -1.0f, 1.0f));
		// Blends from 1 toward getScale() by factor. Example: getScale() 0.6 gives 0.6 at factor 1
		// and 0.8 at factor 0.5.
		float scale = 1.0f - factor * (1.0f - getScale());
		Matrix scaleMatrix = this.scaleMatrix;
		// One matrix is reused for every child, so it must be reset before each use.
		scaleMatrix.reset();
		scaleMatrix.setScale(scale, scale);
		// Move the pivot (x, y) to the origin, scale, then move it back.
		scaleMatrix.preTranslate(-x, -y);
		scaleMatrix.postTranslate(x, y);
		// postConcat applies the scale after the parent's transform, not before it.
		matrix.postConcat(scaleMatrix);
	}
}
