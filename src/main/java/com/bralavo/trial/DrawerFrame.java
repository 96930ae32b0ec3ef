/*
 * A FrameLayout used for the drawer and content panels. After a size change it builds a hardware
 * layer once, then returns to no layer. A posted runnable sets a pending flag and invalidates; the
 * next dispatchDraw sees the flag and posts the layer build. The hardware flag is set from the
 * owning drawer layout.
 */
package com.bralavo.trial;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class DrawerFrame extends FrameLayout {

	public DrawerFrame(Context context) {
		super(context);
	}
	
	private boolean hardwareLayersEnabled = true;
	
	void setHardwareLayersEnabled(boolean enabled) {
		hardwareLayersEnabled = enabled;
	}

	private boolean layerUpdatePending;

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The flag is set in a posted runnable instead of directly, so it takes effect on a later
		// frame, after the size change has been handled.
		if (CompatUtils.isHoneycombOrLater() && hardwareLayersEnabled) {
			// schedule change to hardware layer, will occur next frame
			post(new Runnable() {
				@Override
				public void run() {
					layerUpdatePending = true;
					invalidate();
				}
			});
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (layerUpdatePending && CompatUtils.isHoneycombOrLater()) {
			post(new Runnable() {
				@Override
				public void run() {
					final DrawerFrame child = DrawerFrame.this;
					// If the frame already has a hardware layer, nothing is done. Otherwise the
					// layer type is switched on only long enough to build the layer, then set back
					// to none.
					if (CompatUtils.getLayerType(child) != LAYER_TYPE_HARDWARE) {
						CompatUtils.setLayerType(child, LAYER_TYPE_HARDWARE, null);
						CompatUtils.buildLayer(child);
						CompatUtils.setLayerType(child, LAYER_TYPE_NONE, null);
					}
				}
			});
			// The flag is cleared at once so that the runnable is posted only once per size
			// change.
			layerUpdatePending = false;
		}
	}
}
