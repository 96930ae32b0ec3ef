package com.bralavo.trial;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

/**
 * Lines the items up on the anchor's vertical centre line: upwards when the anchor sits at the
 * bottom, else downwards. The first item is lineOffset from the anchor's edge, the next ones
 * lineSpacing apart.
 */
public class CenterArcLayout extends ArcLayoutBase {

	private final int lineSpacing;
	private final int lineOffset;

	public CenterArcLayout(Context context, int lineSpacing, int lineOffset) {
		super(context);
		this.lineSpacing = lineSpacing;
		this.lineOffset = lineOffset;
	}

	@Override
	Point getItemOffset(int index, int count, View item) {
		int height = item.getMeasuredHeight();
		int distance = anchorView.getMeasuredHeight() / 2 + lineOffset + height / 2
				+ index * (height + lineSpacing);
		boolean up = (anchorPosition & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
		return new Point(0, up ? -distance : distance);
	}
}
