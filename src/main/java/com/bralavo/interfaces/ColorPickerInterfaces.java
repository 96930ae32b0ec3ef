package com.bralavo.interfaces;

import android.content.DialogInterface;
import android.view.View;

public class ColorPickerInterfaces
{
	private ColorPickerInterfaces()
	{
		
	}
	
	public static class Listeners
	{
		private Listeners()
		{
			
		}
		
		/**
		 * Called while the user moves through the panel, with the panel and its current color.
		 */
		public static interface OnColorChangedListener
		{
			public abstract void onColorChanged(View panel, int color);
		}
		
		/**
		 * Called when the user takes the panel's new color.
		 */
		public static interface OnColorSelectedListener
		{
			public abstract void onColorSelected(View panel, int color);
		}
		
		/**
		 * The pickers' dialogs report their panel's events with the dialog as the source.
		 */
		public static interface OnColorDialogListener
		{
			public abstract void onColorChanged(DialogInterface dialog, int color);
			public abstract void onColorSelected(DialogInterface dialog, int color);
		}
	}
}
