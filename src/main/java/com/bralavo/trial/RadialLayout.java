package com.bralavo.trial;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/**
 * Spreads the items evenly over a quarter circle around the anchor's centre, clockwise from the
 * start angle (degrees; 0 points right, -90 up).
 */
public class RadialLayout extends ArcLayoutBase {

	public static final int DEFAULT_RADIUS = DisplayUtils.dpToPx(100);

	private static final float SWEEP_ANGLE = 90;

	private final int radius;
	private final int offset;
	private final int startAngle;

	/**
	 * @param offset - extra distance of the items beyond the radius
	 */
	public RadialLayout(Context context, int radius, int offset, int startAngle) {
		super(context);
		this.radius = radius;
		this.offset = offset;
		this.startAngle = startAngle;
	}

	@Override
	Point getItemOffset(int index, int count, View item) {
		double angle = Math.toRadians(startAngle
				+ (count > 1 ? SWEEP_ANGLE * index / (count - 1) : 0));
		int distance = radius + offset;
		return new Point((int) Math.round(distance * Math.cos(angle)),
				(int) Math.round(distance * Math.sin(angle)));
	}
}
