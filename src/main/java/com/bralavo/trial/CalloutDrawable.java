package com.bralavo.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Callout bubble: the base drawable fills the bounds except for a strip on the arrow side, where
 * the arrow drawable of that side sits at the arrow offset. The arrow reaches into the base by the
 * inset of its side. The offset counts from the left (or top) edge when anchorLeft is set, else
 * from the right (or bottom) edge.
 */
public class CalloutDrawable extends Drawable
{
	public enum ArrowSide
	{
		LEFT, TOP, RIGHT, BOTTOM
	}

	private final Drawable base;
	private final Drawable[] arrows;
	private final Rect arrowInsets;
	private final boolean anchorLeft;
	private ArrowSide arrowSide = ArrowSide.TOP;
	private int arrowOffset;

	public CalloutDrawable(Context context, int calloutBaseId, int calloutLeftArrowId,
			int calloutTopArrowId, int calloutRightArrowId,
			int calloutBottomArrowId, Rect arrowInsets, boolean anchorLeft)
	{
		base = context.getDrawable(calloutBaseId);
		// Indexed by ArrowSide.ordinal().
		arrows = new Drawable[] { context.getDrawable(calloutLeftArrowId), context.getDrawable(calloutTopArrowId),
				context.getDrawable(calloutRightArrowId), context.getDrawable(calloutBottomArrowId) };
		this.arrowInsets = arrowInsets;
		this.anchorLeft = anchorLeft;
	}

	public ArrowSide getArrowSide()
	{
		return arrowSide;
	}

	public void setArrowSide(ArrowSide arrowSide)
	{
		this.arrowSide = arrowSide;
		invalidateSelf();
	}

	public int getArrowOffset()
	{
		return arrowOffset;
	}

	public void setArrowOffset(int arrowOffset)
	{
		this.arrowOffset = arrowOffset;
		invalidateSelf();
	}

	/**
	 * Depth of the arrow strip, that is the part of the arrow outside the base.
	 */
	private int arrowDepth()
	{
		final Drawable arrow = arrows[arrowSide.ordinal()];
		switch (arrowSide) {
			case LEFT:
				return arrow.getIntrinsicWidth() - arrowInsets.left;
			case RIGHT:
				return arrow.getIntrinsicWidth() - arrowInsets.right;
			case TOP:
				return arrow.getIntrinsicHeight() - arrowInsets.top;
			default:
				return arrow.getIntrinsicHeight() - arrowInsets.bottom;
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		final Rect b = getBounds();
		final Drawable arrow = arrows[arrowSide.ordinal()];
		final int depth = arrowDepth();
		final int aw = arrow.getIntrinsicWidth(), ah = arrow.getIntrinsicHeight();
		final boolean vertical = arrowSide == ArrowSide.LEFT || arrowSide == ArrowSide.RIGHT;
		// Arrow center along its side, kept inside the bounds.
		final int length = vertical ? b.height() : b.width();
		final int size = vertical ? ah : aw;
		int along = anchorLeft ? arrowOffset : length - arrowOffset;
		along = Math.max(size / 2, Math.min(length - size + size / 2, along)) - size / 2;

		switch (arrowSide) {
			case LEFT:
				base.setBounds(b.left + depth, b.top, b.right, b.bottom);
				arrow.setBounds(b.left, b.top + along, b.left + aw, b.top + along + ah);
				break;
			case RIGHT:
				base.setBounds(b.left, b.top, b.right - depth, b.bottom);
				arrow.setBounds(b.right - aw, b.top + along, b.right, b.top + along + ah);
				break;
			case TOP:
				base.setBounds(b.left, b.top + depth, b.right, b.bottom);
				arrow.setBounds(b.left + along, b.top, b.left + along + aw, b.top + ah);
				break;
			default:
				base.setBounds(b.left, b.top, b.right, b.bottom - depth);
				arrow.setBounds(b.left + along, b.bottom - ah, b.left + along + aw, b.bottom);
				break;
		}
		base.draw(canvas);
		arrow.draw(canvas);
	}

	/**
	 * The base's own padding plus the arrow strip, so content stays off the arrow.
	 */
	@Override
	public boolean getPadding(Rect padding)
	{
		base.getPadding(padding);
		final int depth = arrowDepth();
		switch (arrowSide) {
			case LEFT: padding.left += depth; break;
			case RIGHT: padding.right += depth; break;
			case TOP: padding.top += depth; break;
			default: padding.bottom += depth; break;
		}
		return true;
	}

	@Override
	public void setAlpha(int alpha)
	{
		base.setAlpha(alpha);
		for (Drawable arrow : arrows) {
			arrow.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		base.setColorFilter(colorFilter);
		for (Drawable arrow : arrows) {
			arrow.setColorFilter(colorFilter);
		}
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}
