package com.bralavo.widget.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DimensionAttrs;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.RoundedMaskLayer;
import com.bralavo.trial.CompatUtils;

/**
 * A single-child frame layout whose draw output passes through a RoundedMaskLayer. The mask mode
 * decides whether the background is rounded along with the children.
 */
public class RoundedCornerLayout extends FrameLayout {
	/**
	 * Ticker
	 */
	private final Action ticker = BralaVoSdk.getSettings();
	
	/**
	 * Corner clipper, used to support rounded-corner features
	 */
	private final RoundedMaskLayer cornerClipper = new RoundedMaskLayer();
	
	/**
	 * Contains the constant to represent the mask strategy to use
	 */
	private int maskMode;

	/**
	 * Message of the exception thrown when a second child is added
	 */
	private final String errorMessage = LongArrayCodec.decode(new long[] {8726968636777357741L, 759856127696758603L, 1455532351917816155L, 6434985255528736015L, 4800367521785676291L, -8720339497346367779L, 1329970973588621157L });


	/**
	 * Creates a new rounded corner view at runtime
	 * @param context
	 */
	public RoundedCornerLayout(Context context) {
		this(context, null);
	}
	
	/**
	 * Creates a new rounded corner view from xml
	 * @param context
	 * @param attrs
	 */
	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs, defStyle);
		// From Honeycomb on, the view is drawn with a software layer.
		if (CompatUtils.isHoneycombOrLater()) CompatUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		DimensionAttrs dimensionAttrs = AttributeMapCache.getInstance(DimensionAttrs.class);
		TypedArray array = context.obtainStyledAttributes(attrs, dimensionAttrs.getAttributeIds(), defStyle, 0);
		
		// read appearance from xml
		setCornerRadius(dimensionAttrs.getTextSize(array));
		// The mode is stored raw and getMaskMode may override it at draw time.
		maskMode = dimensionAttrs.getScaleType(array);
		
		array.recycle();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Any second child throws IllegalStateException.
		if (getChildCount() >= 1) throw new IllegalStateException(errorMessage);
		super.addView(child, index, params);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ticker.perform();
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void draw(Canvas canvas) {
		// mode 0: mask the whole view including its background
		final int maskMode = getMaskMode();
		// Mode 0 draws everything, background included, into the layer. drawLayer then applies the
		// rounded corners.
		if (maskMode == 0) {
			super.draw(cornerClipper.beginLayer(this, canvas));
			cornerClipper.drawLayer(this);
		}
		else super.draw(canvas);
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		ticker.perform();
		// mode 1: mask the content and children only
		final int maskMode = getMaskMode();
		// Mode 1 rounds only the children, and it also applies whenever no background is set.
		if (maskMode == 1) {
			super.dispatchDraw(cornerClipper.beginLayer(this, canvas));
			cornerClipper.drawLayer(this);
		}
		else super.dispatchDraw(canvas);
	}
	
	/**
	 * Returns the actual mask mode based on {@link #getBackground()} existence
	 */
	private int getMaskMode() {
		final Drawable background = getBackground();
		// When there is no background the stored mode is ignored and 1 is returned, so only the
		// children pass through the layer.
		return background == null ? 1 : maskMode;
	}

	/**
	 * Defines the radii of the rounded corners
	 * @param cornerRadius
	 * 
	 * @see #setCornerRadius(float, float, float, float)
	 */
	public void setCornerRadius(float cornerRadius) {
		cornerClipper.setCornerRadius(cornerRadius);
	}

	/**
	 * Defines the radii of the rounded corners
	 * @param topLeft
	 * @param topRight
	 * @param bottomRight
	 * @param bottomLeft
	 * 
	 * @see #setCornerRadius(float)
	 */
	public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		cornerClipper.setCornerRadii(topLeft, topRight, bottomRight, bottomLeft);
	}
	
	/**
	 * Returns the corner radius defined for this view
	 */
	public final RectF getCornerRadius() {
		// This allocates a new RectF on every call, whereas the overload below fills an existing
		// one.
		RectF cornerRadii = new RectF();
		cornerClipper.getCornerRadii(cornerRadii);
		return cornerRadii;
	}

	/**
	 * Returns the corner radius defined for this view into the given object
	 * @param dst - the object to fill
	 * @return success/error flag
	 */
	public final boolean getCornerRadius(RectF dst) {
		// Returns whatever getCornerRadii reports for filling dst.
		return cornerClipper.getCornerRadii(dst);
	}

	/**
	 * Returns the mask drawable if set
	 * @return an instance of {@link Drawable}
	 */
	public Drawable getMaskDrawable() {
		return cornerClipper.getContent();
	}
}
