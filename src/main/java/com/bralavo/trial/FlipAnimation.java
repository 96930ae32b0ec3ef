package com.bralavo.trial;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis through the pivot, from one angle to another, while it
 * scales between its full size and the zoom scale.
 */
public class FlipAnimation extends Animation {
	/**
	 * SCALE_DOWN shrinks from the full size to the zoom scale, SCALE_UP grows back from it
	 */
	public enum ScaleMode {
		SCALE_DOWN, SCALE_UP
	}

	private final float fromDegrees;
	private final float toDegrees;
	private final ScaleMode scaleMode;
	/**
	 * Distance in px of the eye from the view, for the perspective
	 */
	private static final float CAMERA_DISTANCE = 576;
	private final float[] values = new float[9];
	private float centerX;
	private float centerY;
	private float zoomScale;

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float zoomScale, ScaleMode scaleMode) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.zoomScale = zoomScale;
		this.scaleMode = scaleMode;
	}

	/**
	 * Sets the scale the view has when it stands edge-on
	 */
	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

	/**
	 * Sets the point the view turns and scales around
	 */
	public void setPivot(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		// share of the way towards the zoom scale
		final float zoom = scaleMode == ScaleMode.SCALE_DOWN ? interpolatedTime : 1f - interpolatedTime;
		final float scale = 1f + (zoomScale - 1f) * zoom;

		// turn about the y axis, then project: the side turned away comes out smaller
		final double radians = Math.toRadians(degrees);
		final float[] values = this.values;
		values[Matrix.MSCALE_X] = (float) Math.cos(radians);
		values[Matrix.MSCALE_Y] = 1;
		values[Matrix.MPERSP_0] = (float) Math.sin(radians) / CAMERA_DISTANCE;
		values[Matrix.MPERSP_2] = 1;
		final Matrix matrix = t.getMatrix();
		matrix.setValues(values);

		matrix.postScale(scale, scale);
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
