/*
 * A view that draws a color swatch: a border frame in borderColor, a checkerboard, then the fill
 * color on top, so a translucent fill shows the checkerboard through it. Fill color, border color
 * and border width come from styled attributes at construction. onSizeChanged derives the outer
 * rect from the padding and the inner rect from the border width, and sizes the checkerboard to
 * the inner rect. onDraw uses those rects, so it depends on layout having run first.
 */
package com.bralavo.widget.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.CheckerboardDrawable;
import com.bralavo.trial.ColorDimenAttrs;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.BralaVoSdk;

public class ColorBox extends View {
	
	public ColorBox(Context context) {
		this(context, null);
	}
	
	public ColorBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
		
	public ColorBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private int color;
	private int borderColor;
	private float borderWidth;
	
	private RectF outerBounds;
	private RectF innerBounds;
	
	private Paint borderPaint;
	private Paint fillPaint;
	/**
	 * Static, so all instances share it and each init overwrites it. It scales the checkerboard
	 * cell size.
	 */
	private static float density = 1;
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		borderPaint = new Paint();
		fillPaint = new Paint();
		density = DisplayUtils.getDensity();
		ColorDimenAttrs attrMap = AttributeMapCache.getInstance(ColorDimenAttrs.class);
		// defStyle is passed as the default style attribute; no default style resource is used.
		TypedArray a = context.obtainStyledAttributes(attrs, 
				attrMap.getAttributeIds(), defStyle, 0);
		
		setColor(attrMap.getPrimaryColor(a));
		setBorderColor(attrMap.getSecondaryColor(a));
		setBorderWidth(attrMap.getStrokeWidth(a));
		
		a.recycle();
	}
	
	private CheckerboardDrawable overlayDrawable;
	/**
	 * Its perform() runs once on every onDraw, between setting the fill color and drawing the
	 * fill.
	 */
	private final Action ticker = 
		BralaVoSdk.getSettings();
	
	@Override
	protected void onDraw(Canvas canvas) {
		// outerBounds, innerBounds and overlayDrawable are only created in onSizeChanged, so
		// drawing assumes layout has already run.
		// The whole outer rect is filled with the border color. The inner fill then covers its
		// middle, leaving a frame borderWidth thick.
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			canvas.drawRect(outerBounds, borderPaint);
		}
		
		// Drawn before the fill, so a fill color with alpha below full blends over the
		// checkerboard.
		if (overlayDrawable != null) {
			overlayDrawable.draw(canvas);	
		} 
		fillPaint.setColor(color);
		ticker.perform();
		
		canvas.drawRect(innerBounds, fillPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode is ignored and the spec's size is taken as is, so the view has no intrinsic
		// size of its own.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The content area inside the padding. For w=100, h=60 and padding 4 on every side this
		// gives (4, 4, 96, 56).
		outerBounds = new RectF();
		outerBounds.left = getPaddingLeft();
		outerBounds.right = w - getPaddingRight();
		outerBounds.top = getPaddingTop();
		outerBounds.bottom = h - getPaddingBottom();
		layoutContent();
	}
	
	private void layoutContent() {
		// The inner rect is inset by the border width on every side. With borderWidth 2 the
		// example becomes (6, 6, 94, 54); with 0 it equals the outer rect.
		float inset = borderWidth;
		
		RectF padded = outerBounds;
		float left = padded.left + inset;
		float top = padded.top + inset;
		float bottom = padded.bottom - inset;
		float right = padded.right - inset;
		
		innerBounds = new RectF(left, top, right, bottom);

		// Cells are 5 dp, truncated to whole pixels: density 2 gives 10 px, and density 1.5 gives
		// 7.5, which becomes 7.
		overlayDrawable = new CheckerboardDrawable((int)(5 * density));
		// Drawable bounds are integers, so each edge of the float rect is rounded.
		overlayDrawable.setBounds(Math.round(innerBounds.left), Math.round(innerBounds.top),
				Math.round(innerBounds.right), Math.round(innerBounds.bottom));
	}
	
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public int getColor() {
		return color;
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}
	
	public int getBorderColor() {
		return borderColor;
	}
	
	public void setBorderWidth(float borderWidth) {
		//want the stroke width to be inside of bounds
		this.borderWidth = borderWidth;
		// Only triggers a redraw; innerBounds and the checkerboard keep the old inset until the
		// next onSizeChanged.
		invalidate();
	}
	
	public float getBorderWidth() {
		return borderWidth;
	}
}
