/*
 * Builds a date picker from three wheel spinners for day, month and year, placed in a row in an
 * order chosen by a styled attribute and all backed by one lazily created Calendar. Turning a
 * wheel fires the shared item-selected listener, which rolls the matching calendar field. When a
 * year or month change alters the number of days, the day adapter's change notice runs the
 * data-set observer, which resizes the day range, pulls the day back into it and reselects it.
 * updateDate goes through applyDate, which sets the calendar and then moves every wheel to match
 * it. The date-changed listener gets the values read back from the wheels, and saving instance
 * state writes those same wheel values into the calendar.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.BadgeAttrs;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

import java.util.Calendar;

public class DatePicker extends WheelContainer implements PickerInterfaces.Views.DatePickerInterface {

	private static final int itemLayout;
	private static final LinearLayout.LayoutParams fixedParams;
	private static final LinearLayout.LayoutParams weightedParams;
	private static final int yearWheelId;
	private static final int monthWheelId;
	private static final int dayWheelId;

	static {
		// Weight 0 keeps a child at its wrap size, while weight 1 lets the wheels share leftover
		// width evenly; each of the three wheels is added with weightedParams.
		fixedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		weightedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		// Layout and id resources are looked up once when the class loads, so every instance
		// inflates the same item layout and gives its wheels the same three ids.
		itemLayout = DisplayUtils.getLayoutRes(ResourceIds.Layout.datePickerItem);
		dayWheelId = DisplayUtils.getIdRes(ResourceIds.Id.datePickerDay);
		monthWheelId = DisplayUtils.getIdRes(ResourceIds.Id.datePickerMonth);
		yearWheelId = DisplayUtils.getIdRes(ResourceIds.Id.datePickerYear);
	}

	/**
	 * Holds the picked date. getCalendar creates it on first use, so it starts at the current
	 * time, and the wheel handler, the observer and the save/restore path all read and roll this
	 * one object.
	 */
	private Calendar calendar;
	private PickerInterfaces.Listeners.OnDateChangedListener dateChangedListener;
	/**
	 * Scratch calendar that each subclass styleItemView resets to now to find today's fields;
	 * keeping it apart from calendar means highlighting never moves the picked date.
	 */
	final Calendar todayCalendar = Calendar.getInstance();

	/**
	 * Applied to the row that matches today, on top of itemTextAppearance, which every row gets
	 * first in the base styling.
	 */
	int todayTextAppearance;
	private int itemTextAppearance;

	private int yearWheelColor;
	private int monthWheelColor;
	private int dayWheelColor;
	private final WheelSpinner yearWheel;
	private final WheelSpinner monthWheel;
	private final WheelSpinner dayWheel;

	private final LayoutInflater inflater;

	/**
	 * Read from the wheel-order attribute; arrangeWheels and the leftmost/rightmost lookups both
	 * switch on it.
	 */
	private int layoutMode;

	// Set on the first detach; from then on each attach registers the day observer again.
	private boolean wasDetached;

	/**
	 * Runs when the day adapter reports a change. It takes the day bounds of the calendar's
	 * current month, rolls a day above the new maximum down to it, resets the adapter range and
	 * reselects the day. For example, after a move to February 2023 the range becomes 1..28, and
	 * day 15 is selected at position 14.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			final Calendar cal = getCalendar();
			RangeWheelAdapter adapter = (RangeWheelAdapter) dayWheel.getAdapter();
			int newMin = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
			int newMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth > newMax) {
				cal.roll(Calendar.DAY_OF_MONTH, newMax - dayOfMonth);
			} else if (dayOfMonth < newMin) {
				cal.roll(Calendar.DAY_OF_MONTH, dayOfMonth - newMin);
			}
			adapter.setRange(newMin, newMax);
			// The position is the day minus the month's first day, which matches the adapter's
			// position + minValue mapping; false moves the wheel without animation.
			dayWheel.setSelection(cal.get(Calendar.DAY_OF_MONTH) - cal.getActualMinimum(Calendar.DAY_OF_MONTH), false);
		}

		// Invalidation is ignored; only onChanged resizes the day range.
		@Override
		public void onInvalidated() {
		}
	};

	/**
	 * One instance serves all three wheels. The parent argument tells which wheel moved, and only
	 * that calendar field is rolled by the difference between the old and new value.
	 */
	private WheelInterfaces.Listeners.OnWheelItemSelectedListener itemSelectedListener = new WheelInterfaces.Listeners.OnWheelItemSelectedListener() {

		@Override
		public void onItemSelected(WheelInterfaces.Views.WheelViewInterface parent, View view,
				int position, long id) {
			final Calendar cal = getCalendar();
			int oldYear = cal.get(Calendar.YEAR);
			int oldMonth = cal.get(Calendar.MONTH);
			int oldDay = cal.get(Calendar.DAY_OF_MONTH);
			boolean maxDaysChanged = false;

			if (parent == yearWheel) {
				// Day bounds are read before the year changes so they can be compared with the
				// bounds afterwards.
				int dayMin = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
				int dayMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				int newYear = (Integer) yearWheel.getSelectedItem();
				cal.roll(Calendar.YEAR, newYear - oldYear);
				// Restore the month if rolling the year shifted it
				int newMonth = cal.get(Calendar.MONTH);
				if (newMonth != oldMonth) {
					cal.roll(Calendar.MONTH, oldMonth - newMonth);
				}
				
				int newMin = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
				int newMax = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				// True when the year really changed and the month's day bounds differ. For
				// example, February 2024 has 29 days and February 2023 has 28, so moving between
				// those years sets it.
				maxDaysChanged = (oldYear != newYear) &&
						((dayMax != newMax) || (dayMin != newMin));
				
				// The day from before the roll is brought inside the new month's bounds.
				if (oldDay > newMax) {
					cal.roll(Calendar.DAY_OF_MONTH, newMax - oldDay);
				} else if (oldDay < newMin) {
					cal.roll(Calendar.DAY_OF_MONTH, newMin - oldDay);
				}
			} else if (parent == monthWheel) {
				int newMonth = (Integer) monthWheel.getSelectedItem();
				// Any month change refreshes the day range, even between months of equal length,
				// where the observer just sets the same bounds again.
				maxDaysChanged = newMonth != oldMonth;
				cal.roll(Calendar.MONTH, newMonth - oldMonth);
			} else if (parent == dayWheel) {
				int newDay = (Integer) dayWheel.getSelectedItem();
				// Rolling by the difference lands on the picked day without carrying into the
				// month; from day 10 to day 15 it rolls by +5.
				cal.roll(Calendar.DAY_OF_MONTH, newDay - oldDay);
			}

			// notifyDataSetChanged runs the data-set observer before the listener is told. While
			// the view is detached, the observer is unregistered, so the day range does not change
			// here.
			if (maxDaysChanged) {
				((BaseAdapter) dayWheel.getAdapter()).notifyDataSetChanged();
			}

			// The reported values come from the wheels' selected items, not from the calendar.
			notifyDateChanged();
		}
	};

	public DatePicker(Context context) {
		this(context, null);
	}

	/**
	 * Each wheel gets the container's attribute set and a fixed id. readAttributes must run before
	 * arrangeWheels because the wheel order and colors it reads are used there.
	 */
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.inflater = LayoutInflater.from(context);

		dayWheel = new WheelSpinner(context, attrs);
		dayWheel.setId(dayWheelId);
		monthWheel = new WheelSpinner(context, attrs);
		monthWheel.setId(monthWheelId);
		yearWheel = new WheelSpinner(context, attrs);
		yearWheel.setId(yearWheelId);

		readAttributes(context, attrs);
		arrangeWheels();

	}

	/**
	 * The TypedArray is recycled at the end, so every value has to be read from it before that
	 * point.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		BadgeAttrs attrMap = AttributeMapCache
				.getInstance(BadgeAttrs.class);
		final TypedArray array = context.obtainStyledAttributes(
				attrs, attrMap.getAttributeIds());

		itemTextAppearance = attrMap.getItemTextAppearance(array);
		todayTextAppearance = attrMap.getTodayTextAppearance(array);

		dayWheelColor = attrMap.getDayWheelColor(array);
		monthWheelColor = attrMap.getMonthWheelColor(array);
		yearWheelColor = attrMap.getYearWheelColor(array);
		layoutMode = attrMap.getWheelOrder(array);

		array.recycle();
	}

	/**
	 * Lazy creation lets every path share one Calendar, including the layout step in the
	 * constructor, and that Calendar starts at the current time.
	 */
	private Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}

	// Layout modes: 1 = month/day/year, 2 = year/month/day, otherwise day/month/year
	private void arrangeWheels() {
		// Inner edges are cleared so a static view can stay only at the outer edges of the row:
		// the first wheel loses its right one, the middle wheel loses both, and the last wheel
		// loses its left one.
		switch (layoutMode) {
		case 1:
			monthWheel.setRightStaticView(null);
			dayWheel.setLeftStaticView(null);
			dayWheel.setRightStaticView(null);
			yearWheel.setLeftStaticView(null);
			addMonthWheel();
			addDayWheel();
			addYearWheel();
			break;
		case 2:
			yearWheel.setRightStaticView(null);
			monthWheel.setLeftStaticView(null);
			monthWheel.setRightStaticView(null);
			dayWheel.setLeftStaticView(null);
			addYearWheel();
			addMonthWheel();
			addDayWheel();
			break;
		default:
			dayWheel.setRightStaticView(null);
			monthWheel.setLeftStaticView(null);
			monthWheel.setRightStaticView(null);
			yearWheel.setLeftStaticView(null);
			addDayWheel();
			addMonthWheel();
			addYearWheel();
			break;
		}

		// Listeners are attached only after all three wheels have adapters. The wheels are then
		// moved to the calendar's date, which is today at construction, and fling callbacks are
		// turned off for all three.
		attachListeners();
		syncWheelSelections(false);
		setCallbackDuringFling(false);
	}

	private void addDayWheel() {
		final Calendar cal = getCalendar();
		// The range starts as the day bounds of the calendar's month. The observer is registered
		// before the adapter is set, so later change notices from the selection handler and
		// applyDate resize this wheel.
		WheelInterfaces.Adapters.WheelAdapterInterface adapter = new RangeWheelAdapter(getContext(),
				cal.getActualMinimum(Calendar.DAY_OF_MONTH),
				cal.getActualMaximum(Calendar.DAY_OF_MONTH), false) {
			
			@Override
			void styleItemView(final TextView item, int position) {
				super.styleItemView(item, position);

				// Compares only the day-of-month field with today's. It then adds 10 pixels on the
				// left over the padding that the base styling restored, and right-aligns the text.
				final Calendar cal = todayCalendar;
				cal.setTimeInMillis(System.currentTimeMillis());
				int today = cal.get(Calendar.DAY_OF_MONTH);

				Object day = getItem(position);
				if ((Integer) day == today) {
					item.setTextAppearance(DatePicker.this.getContext(), todayTextAppearance);
				}
				item.setPadding(item.getPaddingLeft() + 10, item.getPaddingTop(), 
						item.getPaddingRight(), item.getPaddingBottom());
				item.setGravity(Gravity.RIGHT);
			}
		};
		adapter.registerDataSetObserver(dataSetObserver);
		dayWheel.setAdapter(adapter);
		dayWheel.setGravity(Gravity.RIGHT);
		dayWheel.setNotifyOnChange(false);
		setDayWheelColor(dayWheelColor);
		addView(dayWheel, weightedParams);
	}

	private void addMonthWheel() {
		final Calendar cal = getCalendar();
		// Values are the Calendar month constants, 0 to 11 for a Gregorian calendar, and
		// formatItem turns each one into its long month name.
		int min = cal.getActualMinimum(Calendar.MONTH);
		int max = cal.getActualMaximum(Calendar.MONTH);

		WheelInterfaces.Adapters.WheelAdapterInterface adapter = new RangeWheelAdapter(getContext(), min, max, false) {

			@Override
			String formatItem(int item) {
				return DateUtils.getMonthString(item, DateUtils.LENGTH_LONG);
			}

			@Override
			void styleItemView(final TextView item, int position) {
				super.styleItemView(item, position);

				final Calendar cal = todayCalendar;
				cal.setTimeInMillis(System.currentTimeMillis());
				int today = cal.get(Calendar.MONTH);

				Object month = getItem(position);

				if ((Integer) month == today) {
					item.setTextAppearance(DatePicker.this.getContext(), todayTextAppearance);
				}

				// Adds 20 pixels on both sides on top of the layout padding that the base styling
				// just restored, so reused rows don't grow wider each time.
				item.setPadding(item.getPaddingLeft() + 20, item.getPaddingTop(), 
						item.getPaddingRight() + 20, item.getPaddingBottom());
			}

		};
		monthWheel.setAdapter(adapter);
		monthWheel.setGravity(Gravity.CENTER);
		setMonthWheelColor(monthWheelColor);
		addView(monthWheel, weightedParams);
	}

	private void addYearWheel() {
		final Calendar cal = getCalendar();
		// The wheel covers the full year range the calendar reports, and a year sits at the
		// position year minus that minimum, as syncWheelSelections expects.
		int min = cal.getActualMinimum(Calendar.YEAR);
		int max = cal.getActualMaximum(Calendar.YEAR);

		WheelInterfaces.Adapters.WheelAdapterInterface adapter = new RangeWheelAdapter(getContext(),
				min, max, false) {

			@Override
			void styleItemView(final TextView item, int position) {
				super.styleItemView(item, position);

				final Calendar cal = todayCalendar;
				cal.setTimeInMillis(System.currentTimeMillis());
				int today = cal.get(Calendar.YEAR);

				Object year = getItem(position);

				if ((Integer) year == today) {
					item.setTextAppearance(DatePicker.this.getContext(), todayTextAppearance);
				}

				// Adds 50 pixels on the right and left-aligns the text, again on top of the
				// restored padding.
				item.setPadding(item.getPaddingLeft(), item.getPaddingTop(), 
						item.getPaddingRight() + 50, item.getPaddingBottom());
				item.setGravity(Gravity.LEFT);
			}

		};
		yearWheel.setAdapter(adapter);
		yearWheel.setGravity(Gravity.LEFT);
		setYearWheelColor(yearWheelColor);
		addView(yearWheel, weightedParams);
	}

	/**
	 * Applies the same setting to all three wheels; arrangeWheels turns it off during
	 * construction.
	 */
	public void setCallbackDuringFling(boolean callbackDuringFling) {
		dayWheel.setCallbackDuringFling(callbackDuringFling);
		monthWheel.setCallbackDuringFling(callbackDuringFling);
		yearWheel.setCallbackDuringFling(callbackDuringFling);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Skipping the first attach matters because addDayWheel has already registered the
		// observer, so it is not registered a second time on the same adapter.
		if (wasDetached) {
			// The observer removed on detach comes back, and the day range follows a month set meanwhile.
			dayWheel.getAdapter().registerDataSetObserver(dataSetObserver);
			dataSetObserver.onChanged();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// After this, change notices from applyDate leave the day range unchanged until the next
		// attach brings the observer back.
		if (dayWheel != null) {
			dayWheel.getAdapter().unregisterDataSetObserver(dataSetObserver);
			wasDetached = true;
		}
	}

	@Override
	public void updateDate(int year, int month, int dayOfMonth) {
		// Jumps to the date without animating the wheels.
		applyDate(year, month, dayOfMonth, false);
	}

	private void applyDate(int year, int month, int dayOfMonth, boolean animate) {
		final Calendar cal = getCalendar();
		int oldYear = cal.get(Calendar.YEAR);
		int oldMonth = cal.get(Calendar.MONTH);
		int oldDay = cal.get(Calendar.DAY_OF_MONTH);
		
		// Nothing happens, not even a listener call, when the requested date equals the calendar's
		// current one.
		if (!((oldYear == year) && (oldMonth == month) && (oldDay == dayOfMonth))) {
			// Calendar.set normalizes out-of-range values, so (2023, 1, 30) becomes 2 March 2023;
			// year and month are therefore read back before deciding whether the day range must
			// change.
			cal.set(year, month, dayOfMonth);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			// Only a change of year or month can alter the number of days, so only then is the day
			// adapter told, which resizes the day wheel before the wheels are synced.
			if ((oldYear != year) || (oldMonth != month)) {
				BaseAdapter adapter = (BaseAdapter) dayWheel.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			syncWheelSelections(animate);
			notifyDateChanged();
		}
	}

	@Override
	public int getYear() {
		// The three getters read the wheels, not the calendar, and the Integer cast holds because
		// each adapter's getItem returns position plus its minimum.
		return (Integer) yearWheel.getSelectedItem();
	}

	@Override
	public int getMonth() {
		return (Integer) monthWheel.getSelectedItem();
	}

	@Override
	public int getDayOfMonth() {
		return (Integer) dayWheel.getSelectedItem();
	}

	@Override
	public void setOnDateChangedListener(PickerInterfaces.Listeners.OnDateChangedListener listener) {
		dateChangedListener = listener;
	}

	@Override
	public PickerInterfaces.Listeners.OnDateChangedListener getOnDateChangedListener() {
		return dateChangedListener;
	}

	public void setLeftStaticView(View view) {
		WheelSpinner spinner = getLeftmostSpinner();
		if (spinner != null) {
			spinner.setLeftStaticView(view);
			requestLayout();
			invalidate();
		}
	}

	public void setRightStaticView(View view) {
		WheelSpinner spinner = getRightmostSpinner();
		if (spinner != null) {
			spinner.setRightStaticView(view);
			requestLayout();
			invalidate();
		}
	}

	public View getLeftStaticView() {
		WheelSpinner spinner = getLeftmostSpinner();
		if (spinner != null) {
			return spinner.getLeftStaticView();
		}
		return null;
	}

	public View getRightStaticView() {
		WheelSpinner spinner = getRightmostSpinner();
		if (spinner != null) {
			return spinner.getRightStaticView();
		}
		return null;
	}

	/**
	 * Maps layoutMode to the wheel at the left edge. Any mode other than 0, 1 or 2 yields null, so
	 * the static-view setters do nothing and the getters return null.
	 */
	private WheelSpinner getLeftmostSpinner() {
		WheelSpinner result = null;
		switch (layoutMode) {
		case 0:
			result = dayWheel;
			break;
		case 1:
			result = monthWheel;
			break;
		case 2:
			result = yearWheel;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The year wheel ends both the day/month/year and month/day/year rows, and the day wheel ends
	 * year/month/day.
	 */
	private WheelSpinner getRightmostSpinner() {
		WheelSpinner result = null;
		switch (layoutMode) {
		case 0:
			result = yearWheel;
			break;
		case 1:
			result = yearWheel;
			break;
		case 2:
			result = dayWheel;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Each position is the field value minus its smallest allowed value. For 15 March in a
	 * Gregorian calendar this gives day position 14 and month position 2.
	 */
	private void syncWheelSelections(boolean animate) {
		final Calendar cal = getCalendar();
		dayWheel.setSelection(cal.get(Calendar.DAY_OF_MONTH) - cal.getActualMinimum(Calendar.DAY_OF_MONTH), animate);
		monthWheel.setSelection(cal.get(Calendar.MONTH) - cal.getActualMinimum(Calendar.MONTH), animate);
		yearWheel.setSelection(cal.get(Calendar.YEAR) - cal.getActualMinimum(Calendar.YEAR), animate);
	}

	/**
	 * The listener tells the wheels apart by comparing its parent argument with each wheel field.
	 */
	private void attachListeners() {
		WheelInterfaces.Listeners.OnWheelItemSelectedListener listener = itemSelectedListener;
		dayWheel.setOnWheelItemSelectedListener(listener);
		monthWheel.setOnWheelItemSelectedListener(listener);
		yearWheel.setOnWheelItemSelectedListener(listener);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		__DateTimePicker_SavedState state = new __DateTimePicker_SavedState(
				superState);
		Calendar c = getCalendar();
		// The calendar is set from the wheels first, so the saved milliseconds reflect what the
		// wheels show, keeping the calendar's time of day.
		c.set(getYear(), getMonth(), getDayOfMonth());
		state.currentTimeInMillis = c.getTimeInMillis();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast throws ClassCastException for any state that did not come from
		// onSaveInstanceState.
		__DateTimePicker_SavedState ss = (__DateTimePicker_SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		Calendar c = getCalendar();
		c.setTimeInMillis(ss.currentTimeInMillis);
		// The day range follows the restored month before the wheels are set.
		dataSetObserver.onChanged();
		// Restoring moves the wheels without notifying the date-changed listener.
		syncWheelSelections(false);
	}

	/**
	 * Each color setter stores the value for its getter and repaints its wheel at once.
	 */
	public void setDayWheelColor(int color) {
		dayWheelColor = color;
		applyWheelColor(dayWheel, dayWheelColor);
	}

	public int getDayWheelColor() {
		return dayWheelColor;
	}

	public void setYearWheelColor(int color) {
		yearWheelColor = color;
		applyWheelColor(yearWheel, yearWheelColor);
	}

	public int getYearWheelColor() {
		return yearWheelColor;
	}

	public void setMonthWheelColor(int color) {
		monthWheelColor = color;
		applyWheelColor(monthWheel, color);
	}

	public int getMonthWheelColor() {
		return monthWheelColor;
	}

	private static void applyWheelColor(WheelSpinner wheel, int color) {
		// The wheel gets ColorUtils.desaturate of the color with factor 0.5 as its first color and
		// the color itself as its second.
		wheel.setColors(ColorUtils.desaturate(color, 0.5f), color);
	}

	/**
	 * Does nothing without a listener; the month passed on is the 0-based Calendar index that the
	 * month wheel shows.
	 */
	private void notifyDateChanged() {
		if (dateChangedListener != null) {
			dateChangedListener.onDateChanged(this, getYear(), getMonth(),
					getDayOfMonth());
		}
	}

	/**
	 * Serves the consecutive integers from minValue to maxValue as TextView rows. It is an inner
	 * class so the rows use the picker's inflater and item text appearance.
	 */
	abstract class RangeWheelAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter {

		private int minValue;
		private int maxValue;
		private final Context context;
		private final boolean cyclical;

		@Override
		public int getCount() {
			// Both ends are included, so a 1..31 day range gives 31 rows and equal ends give one
			// row.
			return (maxValue - minValue) + 1;
		}

		RangeWheelAdapter(Context context, int min, int max, boolean cyclical) {
			this.context = context;
			this.cyclical = cyclical;
			setRange(min, max);
		}

		@Override
		public Object getItem(int position) {
			// Each adapter built here passes cyclical false. If cyclical were set, positions past
			// the end would wrap, so with 1..31 position 33 would give 3.
			if (isCyclical()) {
				position = position % getCount();
			}
			return position + minValue;
		}

		@Override
		public long getItemId(int position) {
			if (isCyclical()) {
				position = position % getCount();
			}
			return position + minValue;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			TextView item;
			if (convertView == null) {
				item = (TextView) inflater.inflate(itemLayout, parent, false);
				// The layout's padding is kept, so styleItemView pads a reused item from it again.
				item.setTag(new Rect(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom()));
			} else {
				item = (TextView) convertView;
			}
			item.setText(formatItem((Integer) getItem(position)));
			styleItemView(item, position);
			return item;
		}

		String formatItem(int num) {
			return Integer.toString(num);
		}

		/**
		 * Base styling that every subclass runs first. Putting back the saved padding undoes any
		 * extra padding added while the row showed another position.
		 */
		void styleItemView(final TextView item, int position) {
			item.setTextAppearance(context, itemTextAppearance);
			item.setGravity(Gravity.CENTER);
			Rect padding = (Rect) item.getTag();
			item.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		void setRange(int min, int max) {
			// Ordering the ends means swapped arguments give the same range, so setRange(31, 1)
			// stores 1..31.
			this.minValue = min < max ? min : max;
			this.maxValue = max > min ? max : min;
		}

		@Override
		public boolean isCyclical() {
			return cyclical;
		}

	}

}
