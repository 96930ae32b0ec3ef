/*
 * A DialogPreference that stores a color int, shows it in a ColorBox swatch on its row, and edits
 * it in a ColorPickerPanel dialog. Attributes supply the default color and the alpha flag.
 * getColor reads the persisted value and falls back to the default. A pick arrives either from the
 * positive button through onClick or from a panel selection through onColorSelected. Both paths go
 * through saveColor, which persists the value, refreshes the swatch and notifies the change
 * listener.
 */
package com.bralavo.widget.color;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.ViewStyleAttrs;

public class ColorPickerPreference 
extends DialogPreference 
	implements OnColorSelectedListener {
	
	private static final int titleRes =
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerTitle);
		
	private static final int positiveRes =
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerPositive);
	
	private static final int negativeRes =
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerNegative);
	
	private static final int layoutRes = 
		DisplayUtils.getLayoutRes(ResourceIds.Layout.colorPickerPanel);
	
	private static final int widgetLayoutRes = 
		DisplayUtils.getLayoutRes(ResourceIds.Layout.colorPickerPreferenceWidget);
	
	private static final int colorBoxId = 
		DisplayUtils.getIdRes(ResourceIds.Id.colorBox);
	
	/**
	 * Null when the bound row has no ColorBox under colorBoxId; updateColorBox then does nothing.
	 */
	ColorBox colorBox;
	
	public ColorPickerPreference(Context context) {
		this(context, null);
	}
	
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		loadAttributes(context, attrs, defStyle);

		setPositiveButtonText(positiveRes);
		setNegativeButtonText(negativeRes);
		setDialogTitle(titleRes);
		setWidgetLayoutResource(widgetLayoutRes);
	}
	
	/**
	 * Black until loadAttributes replaces it with the attribute value.
	 */
	int defaultColor = Color.BLACK;
	private int currentColor = Color.BLACK;
	private boolean showAlpha = false;
	
	private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
		ViewStyleAttrs attrMap = 
			AttributeMapCache.getInstance(ViewStyleAttrs.class);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, 
				attrMap.getAttributeIds(), defStyle, 0);
		defaultColor = attrMap.getColorValue(a);
		// The alpha panel flag comes from the isShadowEnabled attribute.
		showAlpha = attrMap.isShadowEnabled(a);
		// Starting at the default means a non-persistent preference reports the default until a
		// color is saved.
		currentColor = defaultColor;
		a.recycle();
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View colorBoxView = 
			view.findViewById(colorBoxId);
		// Any other view found under that id is treated the same as none.
		if (colorBoxView != null && colorBoxView instanceof ColorBox) {
			colorBox = (ColorBox)colorBoxView;
		} else  {
			colorBox = null;
		}
		updateColorBox();
	}
	
	private void updateColorBox() {
		if (colorBox == null) { return; }
		colorBox.setColor(getColor());
	}
	
	public int getColor() {
		// A persistent preference re-reads storage on every call and overwrites currentColor.
		// getPersistedInt throws ClassCastException when the stored value is not an int, and the
		// default is used then. A non-persistent preference returns the last saved color.
		try {
			if (isPersistent()) {
				this.currentColor = getPersistedInt(defaultColor);
			}
		} catch (ClassCastException e) {
			currentColor = defaultColor;
		}	
		return currentColor;
	}
	
	private OnColorSelectedListener colorSelectedListener;
	
	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.colorSelectedListener = listener;
	}
	
	private ColorPickerPanel panel;
	
	@Override
	protected View onCreateDialogView() {
		panel = (ColorPickerPanel)LayoutInflater.from(getContext()).inflate(layoutRes, null);
		// An external listener takes this preference's place, so a panel selection then neither
		// saves nor dismisses; only the positive button saves.
		if (colorSelectedListener != null) {
			panel.setOnColorSelectedListener(colorSelectedListener);
		} else {
			panel.setOnColorSelectedListener(this);
		}
		// showAlpha is read here, when the dialog view is created.
		panel.showAlphaPanel(showAlpha);
		panel.setColor(getColor());
		return panel;
	}
	
	@Override
	protected void onBindDialogView(View view) {
		// Re-applies the current color each time the dialog view is bound.
		super.onBindDialogView(view);
		((ColorPickerPanel)view).setColor(
				getColor());
	}
	
	public void showAlphaPanel(boolean show) {
		// Only stores the flag; it takes effect the next time onCreateDialogView runs.
		this.showAlpha = show;
		
	}
	
	
	@Override
	public void onColorSelected(View panel, int color) {
		saveColor(color);
		// Closing through dismiss means no positive click follows, so the color is saved once.
		this.getDialog().dismiss();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Only the positive button saves, and it takes the panel's current color; any other button
		// leaves the stored value unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			saveColor(panel.getColor());
		}
	}
	
	private void saveColor(int color) {
		// The value is written to storage only when the preference is persistent; currentColor and
		// the swatch are updated in every case.
		if (isPersistent()) {
			persistInt(color);
		}
		currentColor = color;
		updateColorBox();
		// Called after the value is persisted, with the result ignored, so the change listener
		// cannot veto it. callChangeListener skips it when no listener is registered.
		callChangeListener(color);
	}
	
}
