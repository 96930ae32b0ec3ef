package com.bralavo.widget.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.trial.Action;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.CheckerboardDrawable;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.MathUtils;

/**
 * Picks a color: a saturation/value square with a hue bar beside it, an optional alpha bar below,
 * and an optional selection panel with the initial color beside the new one. Touching the square
 * and the bars changes the color; touching the new color selects it.
 */
public class ColorPickerPanel extends View {
	
	private static final int AREA_NONE = 0;
	private static final int AREA_SQUARE = 1;
	private static final int AREA_HUE = 2;
	private static final int AREA_ALPHA = 3;
	private static final int AREA_SELECTION = 4;
	
	public ColorPickerPanel(Context context) {
		this(context, null);
	}
	
	public ColorPickerPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorPickerPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = DisplayUtils.getDensity();
		markerPaint.setStyle(Paint.Style.STROKE);
	}
	
	private final Action ticker = BralaVoSdk.getSettings();
	private final float density;
	
	private int initialColor = Color.BLACK;
	private int alpha = 0xff;
	private float hue;
	private float sat;
	private float val;
	
	private boolean showAlpha = false;
	private boolean showSelection = true;
	private int touchedArea = AREA_NONE;
	
	private OnColorChangedListener colorChangedListener;
	private OnColorSelectedListener colorSelectedListener;
	
	private final RectF squareRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	private final RectF oldRect = new RectF();
	private final RectF newRect = new RectF();
	
	private final Paint shaderPaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shader valueShader;
	private Shader hueShader;
	private final CheckerboardDrawable alphaBoard = new CheckerboardDrawable(cellSize());
	private final CheckerboardDrawable oldBoard = new CheckerboardDrawable(cellSize());
	private final CheckerboardDrawable newBoard = new CheckerboardDrawable(cellSize());
	
	private static int cellSize() {
		return Math.max(1, Math.round(5 * DisplayUtils.getDensity()));
	}
	
	/**
	 * Makes the color both the initial (old) and the current color.
	 */
	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		initialColor = color;
		alpha = Color.alpha(color);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		invalidate();
	}
	
	public int getColor() {
		return Color.HSVToColor(alpha, new float[] {hue, sat, val});
	}
	
	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.colorChangedListener = listener;
	}
	
	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.colorSelectedListener = listener;
	}
	
	public void showAlphaPanel(boolean show) {
		this.showAlpha = show;
		requestLayout();
		invalidate();
	}
	
	public void showSelectionPanel(boolean show) {
		this.showSelection = show;
		requestLayout();
		invalidate();
	}
	
	private float barSize() {
		return 24 * density;
	}
	
	private float spacing() {
		return 8 * density;
	}
	
	/**
	 * Height of the rows below the square: the alpha bar and the selection panel, when shown.
	 */
	private float rowsHeight() {
		return (showAlpha ? spacing() + barSize() : 0) + (showSelection ? spacing() + 32 * density : 0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		float width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED 
				? 240 * density : MeasureSpec.getSize(widthMeasureSpec);
		float square = width - horizontalPadding - spacing() - barSize();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			square = Math.min(square, 
					MeasureSpec.getSize(heightMeasureSpec) - verticalPadding - rowsHeight());
		}
		square = Math.max(square, 0);
		setMeasuredDimension(
				resolveSize(Math.round(square + spacing() + barSize()) + horizontalPadding, widthMeasureSpec),
				resolveSize(Math.round(square + rowsHeight()) + verticalPadding, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float x = getPaddingLeft();
		float y = getPaddingTop();
		float square = Math.max(0, Math.min(
				getWidth() - getPaddingLeft() - getPaddingRight() - spacing() - barSize(),
				getHeight() - getPaddingTop() - getPaddingBottom() - rowsHeight()));
		squareRect.set(x, y, x + square, y + square);
		hueRect.set(squareRect.right + spacing(), y, squareRect.right + spacing() + barSize(), 
				squareRect.bottom);
		y = squareRect.bottom;
		alphaRect.setEmpty();
		if (showAlpha) {
			alphaRect.set(x, y + spacing(), hueRect.right, y + spacing() + barSize());
			y = alphaRect.bottom;
		}
		oldRect.setEmpty();
		newRect.setEmpty();
		if (showSelection) {
			float middle = (x + hueRect.right) / 2;
			oldRect.set(x, y + spacing(), middle, y + spacing() + 32 * density);
			newRect.set(middle, oldRect.top, hueRect.right, oldRect.bottom);
		}
		// Value falls from the top of the square (transparent) to its bottom (black).
		valueShader = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, 
				Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] {i * 60, 1, 1});
		}
		hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, 
				hues, null, Shader.TileMode.CLAMP);
		alphaBoard.setBounds(Math.round(alphaRect.left), Math.round(alphaRect.top), 
				Math.round(alphaRect.right), Math.round(alphaRect.bottom));
		oldBoard.setBounds(Math.round(oldRect.left), Math.round(oldRect.top), 
				Math.round(oldRect.right), Math.round(oldRect.bottom));
		newBoard.setBounds(Math.round(newRect.left), Math.round(newRect.top), 
				Math.round(newRect.right), Math.round(newRect.bottom));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (valueShader == null) { return; }
		ticker.perform();
		int color = getColor();
		// Saturation grows from white on the left to the pure hue on the right.
		shaderPaint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, 
				Color.WHITE, Color.HSVToColor(new float[] {hue, 1, 1}), Shader.TileMode.CLAMP));
		canvas.drawRect(squareRect, shaderPaint);
		shaderPaint.setShader(valueShader);
		canvas.drawRect(squareRect, shaderPaint);
		shaderPaint.setShader(hueShader);
		canvas.drawRect(hueRect, shaderPaint);
		if (showAlpha) {
			alphaBoard.draw(canvas);
			shaderPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, 
					color & 0x00ffffff, color | 0xff000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, shaderPaint);
		}
		if (showSelection) {
			oldBoard.draw(canvas);
			fillPaint.setColor(initialColor);
			canvas.drawRect(oldRect, fillPaint);
			newBoard.draw(canvas);
			fillPaint.setColor(color);
			canvas.drawRect(newRect, fillPaint);
		}
		// The markers: a black outline under a white line, so they show on light and dark colors.
		for (int pass = 0; pass < 2; pass++) {
			markerPaint.setColor(pass == 0 ? Color.BLACK : Color.WHITE);
			markerPaint.setStrokeWidth((pass == 0 ? 3 : 1) * density);
			canvas.drawCircle(squareRect.left + sat * squareRect.width(), 
					squareRect.top + (1 - val) * squareRect.height(), 4 * density, markerPaint);
			float hueY = hueRect.top + hue / 360 * hueRect.height();
			canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, markerPaint);
			if (showAlpha) {
				float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
				canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, markerPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchedArea = areaAt(x, y);
			if (touchedArea == AREA_NONE) { return false; }
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// A selection counts when the touch starts and ends on the new color.
			if (touchedArea == AREA_SELECTION && newRect.contains(x, y) 
					&& colorSelectedListener != null) {
				colorSelectedListener.onColorSelected(this, getColor());
			}
			touchedArea = AREA_NONE;
			return true;
		default:
			touchedArea = AREA_NONE;
			return true;
		}
		trackTouch(x, y);
		return true;
	}
	
	private int areaAt(float x, float y) {
		if (squareRect.contains(x, y)) { return AREA_SQUARE; }
		if (hueRect.contains(x, y)) { return AREA_HUE; }
		if (alphaRect.contains(x, y)) { return AREA_ALPHA; }
		if (newRect.contains(x, y)) { return AREA_SELECTION; }
		return AREA_NONE;
	}
	
	/**
	 * Sets the component under the touch; a touch that moves past an area's edge takes the edge.
	 */
	private void trackTouch(float x, float y) {
		switch (touchedArea) {
		case AREA_SQUARE:
			sat = fraction(x, squareRect.left, squareRect.right);
			val = 1 - fraction(y, squareRect.top, squareRect.bottom);
			break;
		case AREA_HUE:
			hue = 360 * fraction(y, hueRect.top, hueRect.bottom);
			break;
		case AREA_ALPHA:
			alpha = Math.round(255 * fraction(x, alphaRect.left, alphaRect.right));
			break;
		default:
			return;
		}
		invalidate();
		if (colorChangedListener != null) {
			colorChangedListener.onColorChanged(this, getColor());
		}
	}
	
	private static float fraction(float value, float start, float end) {
		return MathUtils.clamp((value - start) / (end - start), 0, 1);
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		__ColorPickerPanel_SavedState state = 
			new __ColorPickerPanel_SavedState(super.onSaveInstanceState());
		state.initialColor = initialColor;
		state.alpha = alpha;
		state.hue = hue;
		state.sat = sat;
		state.val = val;
		return state;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		__ColorPickerPanel_SavedState savedState = (__ColorPickerPanel_SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		initialColor = savedState.initialColor;
		alpha = savedState.alpha;
		hue = savedState.hue;
		sat = savedState.sat;
		val = savedState.val;
		invalidate();
	}
}
