/*
 * Turns four corner radii into a blue rounded-rectangle drawable and sets it as the inherited
 * MaskLayer content, or clears that content when every radius is near zero; the radii last applied
 * are kept so getCornerRadii can copy them out.
 */
package com.bralavo.trial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class RoundedMaskLayer extends MaskLayer {
  /**
   * Packs the last applied radii as left = top-left, top = top-right, right = bottom-right, bottom
   * = bottom-left rather than as a rectangle, and is emptied whenever the content is cleared.
   */
  private final RectF cornerRadii = new RectF();

  public void setCornerRadius(float radius) {
    setCornerRadii(
      radius,
      radius,
      radius,
      radius
    );
  }

  public void setCornerRadii(float topLeft,
                             float topRight,
                             float bottomRight,
                             float bottomLeft) {
    // Negative radii count as their magnitude, so -4 and 4 give the same corner.
    topLeft = Math.abs(topLeft);
    topRight = Math.abs(topRight);
    bottomRight = Math.abs(bottomRight);
    bottomLeft = Math.abs(bottomLeft);

    // Radii under 0.001 count as zero, so four such values remove the mask instead of building a
    // shape with square corners.
    if (topLeft < 0.001f &&
        topRight < 0.001f &&
        bottomRight < 0.001f &&
        bottomLeft < 0.001f
       ) {

      setContent(null);
      cornerRadii.setEmpty();
    }
    else {
      // RoundRectShape reads an x and a y radius per corner, clockwise from top-left, so each
      // radius fills two slots to give circular corners.
      final float[] radii = new float[8];

      radii[0] = topLeft;
      radii[1] = topLeft;
      radii[2] = topRight;
      radii[3] = topRight;
      radii[4] = bottomRight;
      radii[5] = bottomRight;
      radii[6] = bottomLeft;
      radii[7] = bottomLeft;

      setContent(
        new RoundRectDrawable(radii)
      );
      cornerRadii.set(
        topLeft,
        topRight,
        bottomRight,
        bottomLeft
      );
    }
  }

  public boolean getCornerRadii(RectF dest) {
    if(dest != null) {
      dest.set(
        cornerRadii
      );
    }
    return cornerRadii.isEmpty();
  }

  static class RoundRectDrawable extends ShapeDrawable {
    public RoundRectDrawable(float[] radii) {
      super(
        new RoundRectShape (
           radii,
           null,
           null
        )
      );

      getPaint().setColor(
        Color.BLUE
      );
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint p) {
      shape.draw(
        canvas,
        p
      );
    }
  }
}
