/*
 * Defines the listener and view contracts for separate date and time pickers and for a combined
 * date-time picker. Each view interface exposes a getter and a setter for its own listener type.
 * Each listener receives the picker that changed together with the new values as separate integer
 * fields. The combined picker reads and sets its value as a single Date but reports changes field
 * by field.
 */
package com.bralavo.interfaces;

import java.util.Date;

public class PickerInterfaces
{
	private PickerInterfaces()
	{
		
	}
	
	public static class Listeners
	{
		private Listeners()
		{
			
		}
		
		public static interface OnDateChangedListener
		{
			public abstract void onDateChanged(Views.DatePickerInterface view, int year, int monthOfYear, int dayOfMonth);
		}

		public static interface OnTimeChangedListener
		{
			public abstract void onTimeChanged(Views.TimePickerInterface view, int hourOfDay, int minute);
		}
		
		public static interface OnDateTimeChangedListener
		{
			/**
			 * The combined picker reports all five fields separately, so a listener does not have
			 * to unpack the Date it would get from getSelectedDate.
			 */
			public abstract void onDateTimeChanged(Views.DateTimePickerInterface view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
		}
	}
	
	public static class Views
	{
		private Views()
		{
			
		}
		
		public static interface DatePickerInterface
		{
			public abstract int getYear();
			public abstract int getMonth();
			public abstract int getDayOfMonth();
			/**
			 * Takes the same three fields, in the same order, that OnDateChangedListener reports.
			 */
			public abstract void updateDate(int year, int monthOfYear, int dayOfMonth);
			
			public abstract Listeners.OnDateChangedListener getOnDateChangedListener();
			public abstract void setOnDateChangedListener(Listeners.OnDateChangedListener onDateChangedListener);
		}

		public static interface TimePickerInterface
		{
			public abstract int getHour();
			public abstract int getMinute();
			public abstract boolean is24HourMode();
			public abstract void updateTime(int hourOfDay, int minute);
			public abstract void updateTime(int hourOfDay, int minute, boolean animate);

			public abstract Listeners.OnTimeChangedListener getOnTimeChangedListener();
			public abstract void setOnTimeChangedListener(Listeners.OnTimeChangedListener onTimeChangedListener);
		}
		
		public static interface DateTimePickerInterface
		{
			public abstract Date getSelectedDate();

			public abstract void setSelectedDate(Date selectedDate);
			public abstract void setSelectedDate(Date selectedDate, boolean animated);
			
			public abstract Listeners.OnDateTimeChangedListener getOnDateTimeChangedListener();
			public abstract void setOnDateTimeChangedListener(Listeners.OnDateTimeChangedListener onDateTimeChangedListener);
		}
	}
}
