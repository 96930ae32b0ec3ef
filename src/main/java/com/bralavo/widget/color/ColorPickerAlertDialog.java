/*
 * An AlertDialog that hosts an inflated ColorPickerPanel under a title, with positive and negative
 * buttons, and forwards panel events to one OnColorDialogListener. The constructor stores the
 * listener, sets the window format, then inflates and wires the panel, so the accessors work
 * before show(). Live changes reach onColorChanged. A selection in the panel or a positive click
 * reaches onColorSelected. The negative button closes the dialog without notifying anyone.
 */
package com.bralavo.widget.color;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;

import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorChangedListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorDialogListener;
import com.bralavo.interfaces.ColorPickerInterfaces.Listeners.OnColorSelectedListener;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

public class ColorPickerAlertDialog 
extends AlertDialog {

	/**
	 * Resource ids are resolved once, when the class loads, through DisplayUtils.
	 */
	private static final int layoutRes = 
		DisplayUtils.getLayoutRes(ResourceIds.Layout.colorPickerPanel);
	
	private static final int titleRes = 
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerTitle);
	
	private static final int positiveRes = 
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerPositive);
	
	private static final int negativeRes = 
		DisplayUtils.getStringRes(ResourceIds.StringIds.colorPickerNegative);
		
	private OnColorDialogListener listener;
	private ColorPickerPanel panel;
	
	public ColorPickerAlertDialog(Context context, int color, OnColorDialogListener listener) {
		super(context);
        

		// Set before the panel is wired. The callbacks read the field when an event fires, so a
		// later setOnColorDialogListener takes effect for them.
		this.listener = listener;
		configureWindow(color);
	}
	
	
	private void configureWindow(int color) {
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		buildPanel(color);
	}
	
	private void buildPanel(int color) {
		// Inflated with no parent. The cast requires the layout's root to be a ColorPickerPanel.
		panel = (ColorPickerPanel)LayoutInflater.from(getContext())
				.inflate(layoutRes, null);
		panel.setColor(color);
		panel.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(View panel, int color) {
				if (listener != null) {
					listener.onColorChanged(ColorPickerAlertDialog.this, color);
				}
			}
		});
		panel.setOnColorSelectedListener(new OnColorSelectedListener() {
			@Override
			public void onColorSelected(View panel, int color) {
				// The panel is set to the selected color before notifying, so getColor matches
				// what the listener receives; the dialog stays open.
				ColorPickerAlertDialog.this.panel.setColor(color);
				if (listener != null) {
					listener.onColorSelected(ColorPickerAlertDialog.this, color);
				}
			}
		});
		setView(panel);
		setTitle(titleRes);
		// Reports the panel's current color. AlertDialog buttons dismiss the dialog after their
		// click handler runs.
		setButton(DialogInterface.BUTTON_POSITIVE, 
				getContext().getResources().getString(positiveRes), 
				new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onColorSelected(dialog, ColorPickerAlertDialog.this.panel.getColor());
				}
			}
		});
		// The handler is empty, so the dialog just closes and the listener hears nothing.
		setButton(DialogInterface.BUTTON_NEGATIVE,
				getContext().getResources().getString(negativeRes), 								  
			new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 
				}
				
		});		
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
