package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.ImageAttrs;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.MaskLayer;
import com.bralavo.trial.CompatUtils;

/**
 * A frame layout holding at most one child and drawing through a MaskLayer with the mask drawable.
 * The mask mode picks whether the whole view or only the children are masked.
 */
public class MaskedLayout extends FrameLayout {
	/**
	 * Ticker
	 */
	private final Action ticker = BralaVoSdk.getSettings();
	
	/**
	 * Providing mask functionality
	 */
	private final MaskLayer maskHelper = new MaskLayer();
	
	/**
	 * Current mask mode
	 */
	private int maskMode;
	
	/**
	 * Message of the exception thrown when a second child is added
	 */
	private final String errorMessage = LongArrayCodec.decode(new long[] {8726968636777357741L, 759856127696758603L, 1455532351917816155L, 6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L });

	public MaskedLayout(Context context) {
		this(context, null);
	}
	
	public MaskedLayout(Context context, AttributeSet attributes) {
		this(context, attributes, 0);
	}
	
	public MaskedLayout(Context context, AttributeSet attributes, int style) {
		super(context, attributes, style);
		
		readAttributes(context, attributes, style);
		
		// From Honeycomb on, the view is drawn with a software layer.
		if (CompatUtils.isHoneycombOrLater()) CompatUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Read appearance from xml
	 * @param context
	 * @param attributes
	 * @param style
	 */
	private void readAttributes(Context context, AttributeSet attributes, int style) {
		ImageAttrs imageAttrs = AttributeMapCache.getInstance(ImageAttrs.class);
		TypedArray array = context.obtainStyledAttributes(attributes, imageAttrs.getAttributeIds());
		
		// read appearance
		setMaskDrawable(imageAttrs.getImageDrawable(array));
		// The mode is stored raw and getMaskMode may override it at draw time.
		maskMode = imageAttrs.getScaleType(array);

		array.recycle();
	}
	
	/*
	 * Triggers action
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ticker.perform();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Any second child throws IllegalStateException, so the layout never holds more than one
		// child.
		if (getChildCount() >= 1) throw new IllegalStateException(errorMessage);
		super.addView(child, index, params);
	}

	@Override
	public void draw(Canvas canvas) {
		// mode 0: mask the whole view including its background
		final int maskMode = getMaskMode();
		// Mode 0 routes the whole draw pass, background included, into the layer from beginLayer.
		// drawLayer then composites that layer with the mask.
		if (maskMode == 0) {
			super.draw(maskHelper.beginLayer(this, canvas));
			maskHelper.drawLayer(this);
		}
		else super.draw(canvas);
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		ticker.perform();
		// mode 1: mask the content and children only
		final int maskMode = getMaskMode();
		// Mode 1 masks only the children, and it is also used whenever the view has no background.
		if (maskMode == 1) {
			super.dispatchDraw(maskHelper.beginLayer(this, canvas));
			maskHelper.drawLayer(this);
		}
		else {
			super.dispatchDraw(canvas);
		}
	}
	
	/**
	 * Returns the actual mask mode based on {@link #getBackground()} existence
	 */
	private int getMaskMode() {
		final Drawable background = getBackground();
		// When there is no background the stored mode is ignored and 1 is returned, so only
		// dispatchDraw masks and draw() never opens a layer.
		return background == null ? 1 : maskMode;
	}

	/**
	 * Sets the alpha mask drawable
	 * @param drawable - the mask drawable
	 */
	public void setMaskDrawable(Drawable drawable) {
		maskHelper.setContent(drawable);
	}
	
	/**
	 * Sets the alpha mask drawable from a resource id
	 */
	public void setMaskDrawable(int drawableId) {
		setMaskDrawable(getContext().getResources().getDrawable(drawableId));
	}
	
	/**
	 * Returns the alpha mask drawable if set
	 * @return mask drawable
	 */
	public Drawable getMaskDrawable() {
		return maskHelper.getContent();
	}

}
