/*
 * A plain Dialog version of the color picker: the same panel inflation and listener forwarding,
 * with the panel as the whole content under a title and no buttons. The constructor wires
 * everything, so the accessors work before show(). Selecting a color only notifies the listener;
 * the dialog neither closes nor resets the panel, so the caller decides what happens next.
 */
package com.bralavo.widget.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

public class ColorPickerDialog
extends Dialog {

	private static final int layoutRes = 
		DisplayUtils.getLayoutRes(ResourceIds.Layout.colorPickerPanel);
	
	private static final int titleRes = 
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerTitle);
	
	private OnColorDialogListener listener;
	private ColorPickerPanel panel;
	
	public ColorPickerDialog(Context context, int color, OnColorDialogListener listener) {
		super(context);
		// Assigned before buildContent; the callbacks read the field when an event fires, so a
		// later setOnColorDialogListener also takes effect.
		this.listener = listener;
		configureWindow(color);
	}
	
	
	private void configureWindow(int color) {
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		buildContent(color);
	}
	
	private void buildContent(int color) {
		// The cast requires the shared layout's root to be a ColorPickerPanel.
		panel = (ColorPickerPanel)LayoutInflater.from(getContext())
				.inflate(layoutRes, null);
		panel.setColor(color);
		panel.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(View panel, int color) {
				if (listener != null) {
					listener.onColorChanged(ColorPickerDialog.this, color);
				}
			}
		});
		panel.setOnColorSelectedListener(new OnColorSelectedListener() {
			@Override
			public void onColorSelected(View panel, int color) {
				// Unlike the AlertDialog variant, this does not set the panel's color or dismiss
				// anything.
				if (listener != null) {
					listener.onColorSelected(ColorPickerDialog.this, color);
				}
			}
		});
		setContentView(panel);
		setTitle(titleRes);	
	}
	
	public void showAlphaPanel(boolean show) {
		panel.showAlphaPanel(show);	
	}
	
	public void showSelectionPanel(boolean show) {
		panel.showSelectionPanel(show);
	}
	
	public void setOnColorDialogListener(OnColorDialogListener listener) {
		this.listener = listener;
	}
	
	public int getColor() {
		return panel.getColor();
	}
	
	public void setColor(int color) {
		panel.setColor(color);
	}
	
}
