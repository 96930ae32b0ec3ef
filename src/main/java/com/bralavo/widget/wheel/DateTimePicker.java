/*
 * Shows a date-and-time picker built from four wheels: a day-of-year wheel, a 12-hour wheel, a
 * minute wheel and an AM/PM wheel. One lazily created Calendar holds the picked moment.
 * updateWheelSelections turns that Calendar into wheel positions, and syncCalendarFromWheels turns
 * the positions back into it, dropping seconds and milliseconds. The date wheel's adapter keeps
 * its own Calendar anchored at January 1 of the selected year, so a year change resets its base
 * date and notifies its observer, which is registered only while the picker is attached. Wheel
 * selections reach the OnDateTimeChangedListener only while one is set, and saved state keeps only
 * the selected time in milliseconds.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.interfaces.PickerInterfaces.Listeners.OnDateTimeChangedListener;
import com.bralavo.interfaces.WheelInterfaces.Adapters.BaseWheelAdapter;
import com.bralavo.interfaces.WheelInterfaces.Adapters.WheelAdapterInterface;
import com.bralavo.interfaces.WheelInterfaces.Listeners.OnWheelItemSelectedListener;
import com.bralavo.interfaces.WheelInterfaces.Views.WheelViewInterface;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ButtonAttrs;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends WheelContainer implements
		PickerInterfaces.Views.DateTimePickerInterface {

	/**
	 * One params object, shared by the hour, minute and AM/PM wheels of every instance; weight 0
	 * keeps those wheels at their wrapped width.
	 */
	private static final LinearLayout.LayoutParams weightlessParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
	/**
	 * Weight 1, used only for the date wheel, so it takes the width the time wheels leave.
	 */
	private static final LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

	private static final int textItemLayout;
	private static final int dateItemLayout; 

	private static final int dateWheelId;
	private static final int hourWheelId;
	private static final int minuteWheelId;
	private static final int ampmWheelId;

	private static final int weekdayTextId;
	private static final int dateTextId;

	static {
		// Layout and view ids are resolved through DisplayUtils once, when the class loads, and
		// every picker shares them.
		textItemLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.textItem);
		dateItemLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.dateItem);

		dateWheelId = DisplayUtils
				.getIdRes(ResourceIds.Id.dateSpinner);
		hourWheelId = DisplayUtils
				.getIdRes(ResourceIds.Id.hourSpinner);
		minuteWheelId = DisplayUtils
				.getIdRes(ResourceIds.Id.minuteSpinner);
		ampmWheelId = DisplayUtils
				.getIdRes(ResourceIds.Id.ampmSpinner);

		weekdayTextId = DisplayUtils
				.getIdRes(ResourceIds.Id.weekdayLabel);
		dateTextId = DisplayUtils
				.getIdRes(ResourceIds.Id.dateLabel);
	}

	private final WheelSpinner dateWheel;
	private final WheelSpinner hourWheel;
	private final WheelSpinner minuteWheel;
	private final WheelSpinner ampmWheel;

	private final LayoutInflater inflater;

	/**
	 * Created on first use by getCalendar; every getSelectedDate and listener notification
	 * rewrites it from the wheel positions.
	 */
	private Calendar calendar;

	private int normalTextAppearance;
	private int todayTextAppearance;

	private int dateWheelColor;
	private int timeWheelColor;
	private int ampmWheelColor;

	/**
	 * When true, the row for the current day shows todayLabel in place of the weekday and date.
	 */
	private boolean showTodayLabel;
	private String todayLabel;

	private OnDateTimeChangedListener onDateTimeChangedListener;

	// Set on the first detach; from then on each attach registers the date observer again.
	private boolean wasDetached;

	/**
	 * Relayouts the date wheel whenever the date adapter reports a change, such as a year switch
	 * that moves the day count between 365 and 366.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		public void onChanged() {
			dateWheel.requestLayout();
		}

		public void onInvalidated() {
			dateWheel.requestLayout();
		}
	};

	/**
	 * Installed on all four wheels only while a date-time listener is set; updateWheelListeners
	 * swaps it in and out.
	 */
	private OnWheelItemSelectedListener onWheelItemSelectedListener = new OnWheelItemSelectedListener() {
		public void onItemSelected(WheelViewInterface wheelView, View v,
				int position, long id) {
			notifyDateTimeChanged();
		}
	};

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = LayoutInflater.from(context);

		// Each wheel receives the picker's own AttributeSet.
		dateWheel = new WheelSpinner(context, attrs);
		dateWheel.setId(dateWheelId);

		hourWheel = new WheelSpinner(context, attrs);
		hourWheel.setId(hourWheelId);

		minuteWheel = new WheelSpinner(context, attrs);
		minuteWheel.setId(minuteWheelId);

		ampmWheel = new WheelSpinner(context, attrs);
		ampmWheel.setId(ampmWheelId);

		// Inner-edge static views are cleared, leaving only the date wheel's left and the AM/PM
		// wheel's right, which setLeftStaticView and setRightStaticView manage.
		dateWheel.setRightStaticView(null);

		hourWheel.setLeftStaticView(null);
		hourWheel.setRightStaticView(null);
		minuteWheel.setLeftStaticView(null);
		minuteWheel.setRightStaticView(null);
		ampmWheel.setLeftStaticView(null);

		// Attributes must be read before setupWheels, because building the wheels applies the
		// stored colors and the adapters use the stored text appearances.
		readAttributes(context, attrs);
		setupWheels();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		ButtonAttrs buttonAttrs = AttributeMapCache
				.getInstance(ButtonAttrs.class);
		// Every value is copied into fields before recycle, after which the TypedArray must not be
		// read.
		TypedArray attrArray = context.obtainStyledAttributes(attrs,
				buttonAttrs.getAttributeIds());
		{
			this.normalTextAppearance = buttonAttrs.getItemTextAppearance(attrArray);
			this.todayTextAppearance = buttonAttrs.getTodayTextAppearance(attrArray);
			this.dateWheelColor = buttonAttrs.getDateWheelColor(attrArray);
			this.timeWheelColor = buttonAttrs.getTimeWheelColor(attrArray);
			this.ampmWheelColor = buttonAttrs.getAmPmWheelColor(attrArray);
			this.showTodayLabel = buttonAttrs.isTodayLabelShown(attrArray);
			this.todayLabel = buttonAttrs.getTodayLabel(attrArray);
		}
		attrArray.recycle();
	}

	/**
	 * Calendar.getInstance gives the current time in the default zone, so a new picker starts on
	 * the present moment.
	 */
	private Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	/**
	 * Wheels are added in this order, making date, hour, minute and AM/PM the children from first
	 * to last; the last call moves each wheel to the calendar's value without animation.
	 */
	private void setupWheels() {
		setupDateWheel();
		setupTimeWheels();
		setupAmPmWheel();

		updateWheelSelections(false);
	}

	private void setupAmPmWheel() {
		// Positions 0 and 1 match Calendar.AM and Calendar.PM, so the selected item feeds AM_PM
		// directly.
		ampmWheel.setAdapter(new AmPmAdapter(getContext()));
		ampmWheel.setGravity(Gravity.CENTER);
		setAmPmWheelColor(this.ampmWheelColor);
		addView(ampmWheel, weightlessParams);
	}

	private void setupTimeWheels() {
		Calendar calendar = getCalendar();
		// Add hour wheel
		hourWheel.setAdapter(new RangeAdapter(getContext(), calendar
				.getActualMinimum(Calendar.HOUR), calendar
				.getActualMaximum(Calendar.HOUR), true) {

			// Pixels added on top of the layout's left padding on every bind.
			int leftTextPadding = 15;

			// HOUR runs 0 to 11, so position 0 is shown as 12; syncCalendarFromWheels then rolls
			// HOUR by 12, which wraps back to 0.
			public Object getItem(int position) {
				Integer hour = (Integer) super.getItem(position);

				// Convert hour 0 to hour 12
				if (hour == 0) {
					hour = 12;
				}

				return hour;
			}

			// The superclass call first restores the layout padding from the tag, so the extra 15
			// is added once per bind and does not pile up on reused views; a layout left padding
			// of 8 gives 23 every time.
			void styleTextView(TextView textView) {
				super.styleTextView(textView);
				// Extra left padding, text aligned to the right
				textView.setPadding(textView.getPaddingLeft()
						+ leftTextPadding, textView.getPaddingTop(), textView
						.getPaddingRight(), textView.getPaddingBottom());
				textView.setGravity(Gravity.RIGHT);
			}
		});
		hourWheel.setGravity(Gravity.RIGHT);

		// Add minute wheel
		minuteWheel.setAdapter(new RangeAdapter(getContext(), calendar
				.getActualMinimum(Calendar.MINUTE), calendar
				.getActualMaximum(Calendar.MINUTE), true) {

			// Minutes 0 to 9 get a leading zero, so 5 shows as 05 while 42 stays 42.
			String formatValue(int value) {
				// Prefix "0" to values less than 10
				if (value <= 9) {
					return "0" + value;
				}

				return super.formatValue(value);
			}
		});
		minuteWheel.setGravity(Gravity.CENTER);

		setTimeWheelColor(this.timeWheelColor);

		addView(hourWheel, weightlessParams);
		addView(minuteWheel, weightlessParams);
	}

	private void setupDateWheel() {
		// The adapter clones the shared Calendar, so positioning date rows never moves the
		// selected moment.
		WheelAdapterInterface dateAdapter = new DateAdapter(getContext(),
				getCalendar());
		// Registered here once; onDetachedFromWindow removes it and onAttachedToWindow adds it
		// back after a detach.
		dateAdapter.registerDataSetObserver(dataSetObserver);
		dateWheel.setAdapter(dateAdapter);
		dateWheel.setGravity(Gravity.LEFT);
		addView(dateWheel, weightedParams);
		setDateWheelColor(this.dateWheelColor);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped on the first attach, since setupDateWheel has already registered the observer.
		if (wasDetached) {
			// Observe the date adapter again
			dateWheel.getAdapter().registerDataSetObserver(dataSetObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stop observing the date adapter
		super.onDetachedFromWindow();
		if (dateWheel != null) {
			dateWheel.getAdapter().unregisterDataSetObserver(dataSetObserver);
			wasDetached = true;
		}
	}

	public void setSelectedDate(Date date) {
		setSelectedDate(date, false);
	}

	/**
	 * date must not be null. A Date with non-zero seconds or milliseconds never equals the
	 * wheel-derived time, which has none, so it always gets past the early return.
	 */
	public void setSelectedDate(Date date, boolean animate) {
		// Nothing to do for the same date
		if (date.equals(getSelectedDate())) {
			return;
		}

		// Use the calendar to set the date
		Calendar calendar = getCalendar();
		// getSelectedDate has just synced the calendar from the wheels, so this is the year the
		// wheels currently show.
		int previousYear = calendar.get(Calendar.YEAR);
		calendar.setTime(date);

		// If updating the year
		boolean updatingYear = (previousYear != calendar.get(Calendar.YEAR));

		// Update the date wheel base date
		DateAdapter dateAdapter = (DateAdapter) dateWheel.getAdapter();
		// Moving the adapter base to January 1 of the new year lets the day-of-year positions set
		// below refer to that year; a year change also turns off animation even when animate is
		// true.
		if (dateAdapter != null) {
			dateAdapter.setBaseDate(calendar.getTime());
		}

		// Update the wheel selections
		updateWheelSelections(animate && !updatingYear);

		// The listener receives the value read back from the wheels, with the seconds and
		// milliseconds of date already dropped.
		notifyDateTimeChanged();

		// The observer's relayout picks up the new year's day count; it runs only while the picker
		// is attached.
		if (updatingYear && dateAdapter != null) {
			dateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rewrites the shared calendar from the wheel positions before returning a new Date for it.
	 */
	public Date getSelectedDate() {
		syncCalendarFromWheels();
		return getCalendar().getTime();
	}

	private void syncCalendarFromWheels() {
		// The date item falls at midnight of the selected day, because the adapter's base is
		// January 1 at 00:00:00.000 and rolling DAY_OF_YEAR keeps the time fields.
		Date date = (Date) dateWheel.getSelectedItem();
		int hour = (Integer) hourWheel.getSelectedItem();
		int minute = (Integer) minuteWheel.getSelectedItem();
		int amPm = (Integer) ampmWheel.getSelectedItem();

		Calendar calendar = getCalendar();
		calendar.setTime(date);

		// Roll changes only the named field, so the date stays put. Starting from HOUR 0, a time
		// of 3:07 PM rolls HOUR by 3, MINUTE by 7 and AM_PM by 1.
		calendar.roll(Calendar.HOUR, hour - calendar.get(Calendar.HOUR));
		calendar.roll(Calendar.MINUTE, minute - calendar.get(Calendar.MINUTE));
		calendar.roll(Calendar.AM_PM, amPm - calendar.get(Calendar.AM_PM));
	}

	/**
	 * Sets the listener that will be notified when the user changes the date
	 * and time.
	 * 
	 * @param listener
	 *            The listener.
	 */
	public void setOnDateTimeChangedListener(
			OnDateTimeChangedListener listener) {
		onDateTimeChangedListener = listener;
		// Wheels carry no selection listener while none is set here.
		updateWheelListeners();
	}

	/**
	 * Gets the listener that will be notified when the user changes the date
	 * and time.
	 * 
	 * @return The listener.
	 * 
	 * @see #setOnDateTimeChangedListener(OnDateTimeChangedListener)
	 */
	public OnDateTimeChangedListener getOnDateTimeChangedListener() {
		return onDateTimeChangedListener;
	}

	/**
	 * Relayout and redraw the whole picker, not only the date wheel that holds the view.
	 */
	public void setLeftStaticView(View staticView) {
		dateWheel.setLeftStaticView(staticView);
		requestLayout();
		invalidate();
	}

	public void setRightStaticView(View staticView) {
		ampmWheel.setRightStaticView(staticView);
		requestLayout();
		invalidate();
	}

	public View getLeftStaticView() {
		return dateWheel.getLeftStaticView();
	}

	public View getRightStaticView() {
		return ampmWheel.getRightStaticView();
	}

	private void updateWheelSelections(boolean animate) {
		Calendar calendar = getCalendar();
		// Day of year is 1-based, so February 3, day 34, selects position 33, and position 0 is
		// January 1.
		dateWheel.setSelection(calendar.get(Calendar.DAY_OF_YEAR)
				- calendar.getActualMinimum(Calendar.DAY_OF_YEAR), animate);
		hourWheel.setSelection(calendar.get(Calendar.HOUR)
				- calendar.getActualMinimum(Calendar.HOUR), animate);
		minuteWheel.setSelection(calendar.get(Calendar.MINUTE)
				- calendar.getActualMinimum(Calendar.MINUTE), animate);
		// AM_PM is 0 or 1 and is used directly as the position.
		ampmWheel.setSelection(calendar.get(Calendar.AM_PM), animate);
	}

	private void updateWheelListeners() {
		OnWheelItemSelectedListener listener = (onDateTimeChangedListener != null ? onWheelItemSelectedListener
				: null);
		dateWheel.setOnWheelItemSelectedListener(listener);
		hourWheel.setOnWheelItemSelectedListener(listener);
		minuteWheel.setOnWheelItemSelectedListener(listener);
		ampmWheel.setOnWheelItemSelectedListener(listener);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		__DateTimePicker_SavedState ss = new __DateTimePicker_SavedState(
				superState);
		// Only the selected time in milliseconds is saved; colors, labels and the listener come
		// again from attributes and code.
		ss.currentTimeInMillis = getSelectedDate().getTime();
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state produced by onSaveInstanceState.
		__DateTimePicker_SavedState ss = (__DateTimePicker_SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Unlike setSelectedDate, restoring notifies neither the listener nor the date adapter's
		// observer.
		getCalendar().setTimeInMillis(ss.currentTimeInMillis);
		((DateAdapter) dateWheel.getAdapter()).setBaseDate(getCalendar().getTime());
		updateWheelSelections(false);
	}

	public void setCallbackDuringFling(boolean callbackDuringFling) {
		dateWheel.setCallbackDuringFling(callbackDuringFling);
		hourWheel.setCallbackDuringFling(callbackDuringFling);
		minuteWheel.setCallbackDuringFling(callbackDuringFling);
		ampmWheel.setCallbackDuringFling(callbackDuringFling);
	}

	public void setDateWheelColor(int dateWheelColor) {
		this.dateWheelColor = dateWheelColor;
		setWheelColor(dateWheel, this.dateWheelColor);
	}

	public int getDateWheelColor() {
		return dateWheelColor;
	}

	public void setTimeWheelColor(int timeWheelColor) {
		this.timeWheelColor = timeWheelColor;
		setWheelColor(hourWheel, this.timeWheelColor);
		setWheelColor(minuteWheel, this.timeWheelColor);
	}

	public int getTimeWheelColor() {
		return timeWheelColor;
	}

	public void setAmPmWheelColor(int amPmWheelColor) {
		this.ampmWheelColor = amPmWheelColor;
		setWheelColor(ampmWheel, this.ampmWheelColor);
	}

	public int getAmPmWheelColor() {
		return ampmWheelColor;
	}

	/**
	 * Each wheel gets the color together with a copy desaturated by 0.5.
	 */
	private static void setWheelColor(WheelSpinner wheel, int color) {
		wheel.setColors(ColorUtils.desaturate(color, 0.5f), color);
	}

	/**
	 * Calls the listener only when one is set, after rereading the wheels. Values follow Calendar,
	 * with MONTH 0-based and HOUR_OF_DAY from 0 to 23, so February 3 at 3:07 PM arrives as month
	 * 1, day 3, hour 15, minute 7.
	 */
	private void notifyDateTimeChanged() {
		if (onDateTimeChangedListener != null) {
			syncCalendarFromWheels();
			Calendar calendar = getCalendar();
			onDateTimeChangedListener.onDateTimeChanged(this, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), calendar
							.get(Calendar.HOUR_OF_DAY), calendar
							.get(Calendar.MINUTE));
		}
	}

	/**
	 * Two-item adapter whose items are the positions themselves, labelled with the locale's AM and
	 * PM strings in upper case.
	 */
	class AmPmAdapter extends BaseWheelAdapter {
		private final Context context;
		private final String[] amPmLabels = { DateUtils.getAMPMString(Calendar.AM)
				.toUpperCase(), DateUtils.getAMPMString(Calendar.PM).toUpperCase() };

		AmPmAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return amPmLabels.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The text appearance is set only when a view is inflated; a reused view keeps the one it
		 * already has.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				textView = (TextView) inflater.inflate(textItemLayout, parent,
						false);
				textView
						.setTextAppearance(context, normalTextAppearance);
			} else {
				textView = (TextView) convertView;
			}
			textView.setText(amPmLabels[position]);
			return textView;
		}
	}

	/**
	 * Serves the integers from minValue to maxValue as text; subclasses change the value in
	 * getItem, the styling in styleTextView and the text in formatValue.
	 */
	class RangeAdapter extends BaseWheelAdapter {

		private final Context context;
		private final boolean cyclical;
		private final int minValue;
		private final int maxValue;

		RangeAdapter(Context context, int minValue, int maxValue,
				boolean cyclical) {
			this.context = context;
			this.cyclical = cyclical;
			// Bounds are put in order however they arrive, so (10, 3) becomes 3 to 10; equal
			// bounds give one item.
			this.minValue = (minValue < maxValue ? minValue : maxValue);
			this.maxValue = (maxValue > minValue ? maxValue : minValue);
		}

		/**
		 * The count includes both bounds, so 0 to 59 gives 60.
		 */
		public int getCount() {
			return maxValue - minValue + 1;
		}

		public Object getItem(int position) {
			// When cyclical, positions wrap, so minute position 61 maps to 1; otherwise the
			// position is offset with no bound.
			position = (isCyclical() ? position % getCount() : position);
			return position + minValue;
		}

		public long getItemId(int position) {
			position = (isCyclical() ? position % getCount() : position);
			return position + minValue;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				textView = (TextView) inflater.inflate(textItemLayout, parent,
						false);
				// The layout's padding is kept, so styleTextView pads a reused view from it again.
				textView.setTag(new Rect(textView.getPaddingLeft(), textView.getPaddingTop(),
						textView.getPaddingRight(), textView.getPaddingBottom()));
			} else {
				textView = (TextView) convertView;
			}
			styleTextView(textView);
			textView.setText(formatValue((Integer) getItem(position)));
			return textView;
		}

		void styleTextView(TextView textView) {
			textView.setTextAppearance(context, normalTextAppearance);
			textView.setGravity(Gravity.CENTER);
			// The tag is set only when this adapter inflates the view, so convertView must be a
			// view this adapter created.
			Rect padding = (Rect) textView.getTag();
			textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		String formatValue(int value) {
			return Integer.toString(value);
		}

		@Override
		public boolean isCyclical() {
			return cyclical;
		}
	}

	/**
	 * Each position is a day offset from January 1 of the base year, computed on the adapter's own
	 * Calendar copy.
	 */
	class DateAdapter extends BaseWheelAdapter {

		private final Context context;

		private final Calendar calendar;
		private Date baseDate;

		DateAdapter(Context context, Calendar calendar) {
			this.context = context;
			// Cloned so that positioning for getItem and getView never changes the picker's
			// calendar.
			this.calendar = (Calendar) calendar.clone();
			// Set the minimum day as the base
			resetToMinimums();
		}

		/**
		 * 365 or 366, depending on the adapter calendar's year; rolling DAY_OF_YEAR never changes
		 * that year.
		 */
		public int getCount() {
			return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		/**
		 * Returns a new Date on each call, built from the adapter calendar that every getItem and
		 * getView moves.
		 */
		public Object getItem(int position) {
			setDayOffset(position);
			return calendar.getTime();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Roll wraps within the year, so offset 33 from January 1 gives February 3, and an offset
		 * equal to the day count comes back to January 1.
		 */
		private void setDayOffset(int offset) {
			// Set the date to the base date
			calendar.setTime(baseDate);
			// Update day of year relative to the base date
			calendar.roll(Calendar.DAY_OF_YEAR, offset);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			DateViewHolder holder = null;
			if (convertView == null) {
				// Create new view
				view = inflater.inflate(dateItemLayout, parent, false);
				holder = new DateViewHolder();
				holder.weekdayView = view
						.findViewById(weekdayTextId);
				holder.dateView = view.findViewById(dateTextId);
				view.setTag(holder);
			} else {
				// Get view
				view = convertView;
				holder = (DateViewHolder) view.getTag();
			}
			// Moves the adapter calendar to this row's day before the today check and the
			// formatting below.
			setDayOffset(position);
			Calendar calendar = this.calendar;

			TextView weekdayView = holder.weekdayView;
			TextView dateView = holder.dateView;

			// Today's row gets todayTextAppearance on both labels. With the label option on, the
			// weekday is blanked, the date text is replaced, and the method returns before the
			// formatted text is set.
			if (DateUtils.isToday(calendar.getTimeInMillis())) {
				applyTextStyle(weekdayView, todayTextAppearance);
				dateView.setTextAppearance(context, todayTextAppearance);

				// If we're showing a "Today" label
				if (showTodayLabel) {
					weekdayView.setText("");
					dateView.setText(DateTimePicker.this.todayLabel);
					return view;
				}

			} else {
				// Other rows go back to the normal appearance, which also clears today's style
				// from a reused view.
				applyTextStyle(weekdayView, normalTextAppearance);
				dateView.setTextAppearance(context, normalTextAppearance);
			}

			// Update weekday text
			weekdayView.setText(DateFormat.format("EEE", calendar));
			// Update date text
			dateView.setText(DateFormat.format("MMM d", calendar));

			return view;
		}

		/**
		 * The appearance is reapplied first, so the color and size changes below start from it on
		 * every bind instead of compounding on reused views.
		 */
		private void applyTextStyle(TextView textView, int textStyleId) {
			textView.setTextAppearance(context, textStyleId);
			int textColor = textView.getTextColors().getDefaultColor();
			textColor = ColorUtils.adjustBrightness(textColor, 0.25f, false);
			textColor = ColorUtils.fade(textColor, 0.3f);
			// Two pixels smaller, divided by density for setTextSize, which takes scaled pixels:
			// 32 px at density 2 gives 15.
			float textSize = (textView.getTextSize() - 2.0f)
					/ DisplayUtils.getDensity();

			textView.setTextColor(textColor);
			textView.setTextSize(textSize);
		}

		/**
		 * Only the year of baseDate matters, because the adapter is then moved to January 1 of
		 * that year.
		 */
		void setBaseDate(Date baseDate) {
			calendar.setTime(baseDate);
			resetToMinimums();
		}

		void resetToMinimums() {
			// Sets month 0, day 1, 00:00:00 of the calendar's current year; the DAY_OF_YEAR
			// minimum, 1, is passed as the day of the month.
			calendar.set(calendar.get(Calendar.YEAR), calendar
					.getActualMinimum(Calendar.MONTH), calendar
					.getActualMinimum(Calendar.DAY_OF_YEAR), calendar
					.getActualMinimum(Calendar.HOUR), calendar
					.getActualMinimum(Calendar.MINUTE), calendar
					.getActualMinimum(Calendar.SECOND));
			calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));

			// setDayOffset starts again from baseDate on every call.
			baseDate = calendar.getTime();
		}

		/**
		 * Reports the adapter as cyclical, in step with roll's wrap at the end of the year.
		 */
		@Override
		public boolean isCyclical() {
			return true;
		}

		class DateViewHolder {
			TextView weekdayView;
			TextView dateView;
		}
	}

}
