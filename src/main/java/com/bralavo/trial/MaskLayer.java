/*
 * Masks a view's drawing with a content drawable. beginLayer opens an offscreen layer sized to the
 * view and remembers the canvas. The caller then draws the view into it, and drawLayer draws the
 * content through a DST_IN layer so that only pixels under opaque content remain, then restores
 * both layers. The two calls must be paired on the same canvas. With no content, beginLayer
 * changes nothing and drawLayer returns at once.
 */
package com.bralavo.trial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MaskLayer {
  /**
   * Shared by every instance. DST_IN keeps the destination, scaled by the source alpha, so only
   * the content's alpha matters.
   */
  private static final Paint layerPaint = new Paint (
     Paint.ANTI_ALIAS_FLAG
  );
  
  static {
    layerPaint.setXfermode(
      new PorterDuffXfermode(
        PorterDuff.Mode.DST_IN
      )
    );
  }

  private final RectF layerBounds = new RectF();
  private Drawable content;
  private Canvas savedCanvas;
  private int saveCount;

  public Canvas beginLayer(View view, Canvas canvas) {
    // Cleared first so that a drawLayer after a content-less beginLayer does nothing, rather than
    // restoring a stale save count.
    savedCanvas = null;

    if (content == null) {
      return canvas;
    }

    content.setBounds (
       0, 0,
       view.getWidth (),
       view.getHeight ()
    );

    layerBounds.set (
       0, 0,
       view.getWidth (),
       view.getHeight ()
    );

    // The returned count lets drawLayer pop both this layer and the mask layer it pushes later in
    // one restoreToCount.
    saveCount = canvas.saveLayer (
       layerBounds,
       null,
       Canvas.ALL_SAVE_FLAG
    );

    savedCanvas = canvas;

    return canvas;
  }

  public void drawLayer(View view) {
    if (savedCanvas == null) {
      return;
    }

    if(CompatUtils.isHardwareAccelerationAvailable() &&
       CompatUtils.isCanvasHardwareAccelerated(savedCanvas)
    ) {
      savedCanvas.drawColor(0x01FFFFFF);
    }

    // The content drawn into this layer becomes the mask. When it is restored, the view pixels
    // below are kept only where the content is opaque.
    savedCanvas.saveLayer (
       layerBounds,
       layerPaint,
       Canvas.ALL_SAVE_FLAG
    );

    content.draw (
       savedCanvas
    );

    savedCanvas.restoreToCount (
       saveCount
    );
  }

  public void setContent(Drawable content) {
    this.content = content;
  }

  public Drawable getContent() {
    return content;
  }
}
