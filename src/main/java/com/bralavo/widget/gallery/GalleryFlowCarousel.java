package com.bralavo.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Transformation;

import com.bralavo.trial.AbstractReflectionGallery;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.FrameAttrs;
import com.bralavo.trial.MathUtils;
import com.bralavo.trial.ViewUtils;
import com.bralavo.widget.layouts.ReflectionLayout;

/**
 * This gallery emulates a carousel view.
 *
 */
public class GalleryFlowCarousel extends AbstractReflectionGallery {
	/**
	 * The view point is inside the carousel.
	 */
	public static final int VIEW_POINT_INSIDE = 0;
	/**
	 * The view point is outside the carousel.
	 */
	public static final int VIEW_POINT_OUTSIDE = 1;
	
	/**
	 * Kept in 1..60 by setEdgeAngle; with the width it fixes radius and sideOffset.
	 */
	private int edgeAngle;	
	private int viewPoint;
	private float radius;
	private float sideOffset;

	public GalleryFlowCarousel(Context context) {
		this(context, null);
	}
	public GalleryFlowCarousel(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}
	public GalleryFlowCarousel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
		super.applyStyleAttributes(context, attrs, defStyle);
		FrameAttrs fa = AttributeMapCache.getInstance(FrameAttrs.class);
		TypedArray a = context.obtainStyledAttributes(attrs,
													 fa.getAttributeIds(),
													 defStyle, 0);
		setEdgeAngle(fa.getFrameCount(a));
		setViewPoint(fa.getStartOffset(a));
		a.recycle();
	}
	
	/**
	 * Radius depends on getWidth(), so it is recomputed after every layout.
	 */
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateRadius();
	}

	public void transformChild(ReflectionLayout child, Transformation transformation) {
		int childCenter = ViewUtils.getCenterX(child);
		int galleryCenter = this.galleryCenter;
		Matrix matrix = transformation.getMatrix();
		int h = child.getHeight(), w = child.getWidth();
		float zTranslation = 0.0f, xTranslation = 0.0f, rotationY = 0.0f;
		float r = this.radius;
		int centerOffset = childCenter - galleryCenter;
		// Any value other than VIEW_POINT_OUTSIDE is handled as inside.
		int sign = viewPoint == VIEW_POINT_OUTSIDE ? 1 : -1;
		// The child's offset from the gallery center is treated as an arc on a circle of this
		// radius. Example: radius 400 and offset 200 give theta 0.5 rad, z about 49 and a rotation
		// of about 28.6 degrees.
		float theta = centerOffset / r;
		zTranslation = sign * r * (1.0f - (float) Math.cos(theta));
		xTranslation = zTranslation / 4.0f * (float) Math.sin(theta);
		rotationY = sign * (float) Math.toDegrees(theta);
		float x = w * 0.5f;
		float y = h * 0.5f;
		Camera c = camera;
		// save/restore leaves the shared camera unchanged for the next child.
		c.save();
		c.translate(0.0f, 0.0f, zTranslation);
		c.rotateY(rotationY);
		c.translate(-xTranslation, 0.0f, 0.0f);
		c.getMatrix(matrix);
		c.restore();
		// The camera turns about the origin; shifting by half the child's size makes it turn about
		// the child's center instead.
		matrix.preTranslate(-x, -y);
		matrix.postTranslate(x, y);
		// This is 1 when the child sits at the edge angle, because sideOffset is z at that angle;
		// the strength below is clamped to 0..1.
		float edgeFactor = zTranslation / sideOffset;
		int type = getEffectType();
		child.setEffectType(type);
		if(type != 0) {
			child.setEffectStrength(getEffectStrength() * MathUtils.clamp(Math.abs(edgeFactor), 0.0f, 1.0f));
		}
	}
	
	
	/**
	 * Set the edge angle for this carousel.
	 * @param degrees The angle of view in degrees, clamped to between 1 and 60, since at 0 the
	 * radius would be infinite.
	 */
	public void setEdgeAngle(int degrees) {
		this.edgeAngle = MathUtils.clamp(Math.abs(degrees), 1, 60);
	}
	
	/**
	 * Get the edge angle for this carousel.
	 * @return The angle of view in degrees.
	 */
	public int getEdgeAngle() {
		return this.edgeAngle;
	}
	
	/**
	 * The view point of this carousel.
	 * @param point One of 
	 * <ul>
	 * 	<li>{@link #VIEW_POINT_INSIDE}</li>
	 * 	<li>{@link #VIEW_POINT_OUTSIDE}</li>
	 * </ul>
	 */
	public void setViewPoint(int point) {
		viewPoint = point;
	}
	
	/**
	 * The view point of this carousel.
	 * @return One of 
	 * <ul>
	 * 	<li>{@link #VIEW_POINT_INSIDE}</li>
	 * 	<li>{@link #VIEW_POINT_OUTSIDE}</li>
	 * </ul>
	 */
	public int getViewPoint() {
		return viewPoint;
	}
	
	/**
	 * Example: width 600 and edge angle 30 give radius 300 / 0.5 = 600 and sideOffset about 80.
	 */
	private void updateRadius() {
		// edge angle in radians
		double theta = Math.toRadians(edgeAngle);
		//            width / 2
		// r = ------------------
		//         sin(theta)
		float r = (float) Math.abs(getWidth() / (2 * Math.sin(theta)));
		radius = r;
		
		// depth of the carousel edge relative to its center
		// sideOffset = r * (1 - cos(theta))
		sideOffset = (float) (r * (1.0 - Math.cos(theta)));
	}
}
