/*
 * Shows a time of day as side-by-side scrolling wheels: hours, minutes and, outside 24-hour mode,
 * an AM/PM wheel, all built in the constructor from styled attributes and added in that order. A
 * private Calendar holds the time that updateTime sets, instance state saves and updateSelection
 * turns into wheel positions. Reading the time goes the other way: getHour and getMinute decode
 * the wheels' selected items, and those values are what the change listener receives. The adapters
 * are inner classes because they use the outer view's inflater, text style and 24-hour flag.
 */
package com.bralavo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PickerInterfaces;
import com.bralavo.interfaces.WheelInterfaces;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorUtils;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.StateAttrs;

import java.util.Calendar;

public class TimePicker
  extends WheelContainer
  implements PickerInterfaces.Views.TimePickerInterface
{
  private static final LinearLayout.LayoutParams FIXED_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
  private static final LinearLayout.LayoutParams WEIGHTED_PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
  private static final int ITEM_LAYOUT_ID = DisplayUtils.getLayoutRes(ResourceIds.Layout.timePickerItem);
  private static final int HOUR_WHEEL_ID = DisplayUtils.getIdRes(ResourceIds.Id.hourWheel);
  private static final int MINUTE_WHEEL_ID = DisplayUtils.getIdRes(ResourceIds.Id.minuteWheel);
  private static final int AM_PM_WHEEL_ID = DisplayUtils.getIdRes(ResourceIds.Id.amPmWheel);
  private final LayoutInflater inflater;
  private final Calendar calendar = Calendar.getInstance();
  private final WheelSpinner hourWheel;
  private final WheelSpinner minuteWheel;
  private WheelSpinner amPmWheel = null;
  private int itemTextStyle;
  private int hourWheelColor;
  private int minuteWheelColor;
  private int amPmWheelColor;
  /**
   * Read once from attributes before the wheels exist; it decides whether the AM/PM wheel is built
   * and which Calendar hour field the hour adapter and updateSelection use.
   */
  boolean is24Hour;
  private PickerInterfaces.Listeners.OnTimeChangedListener onTimeChangedListener;
  /**
   * Shared by every wheel, so a selection on any of them reports the whole time read back from all
   * wheels; it is attached only while a time listener is set.
   */
  private WheelInterfaces.Listeners.OnWheelItemSelectedListener itemSelectedListener = new WheelInterfaces.Listeners.OnWheelItemSelectedListener()
  {
    public void onItemSelected(WheelInterfaces.Views.WheelViewInterface wheelSpinner, View view, int position, long id)
    {
      TimePicker.this.notifyTimeChanged();
    }
  };

  public TimePicker(Context context)
  {
    this(context, null);
  }

  public TimePicker(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.inflater = LayoutInflater.from(context);
    // Must run before the wheels are built, because is24Hour decides whether the AM/PM wheel is
    // created.
    readAttributes(context, attrs);
    this.hourWheel = new WheelSpinner(context, attrs);
    this.hourWheel.setId(HOUR_WHEEL_ID);
    this.minuteWheel = new WheelSpinner(context, attrs);
    this.minuteWheel.setId(MINUTE_WHEEL_ID);
    if (!this.is24Hour)
    {
      this.amPmWheel = new WheelSpinner(context, attrs);
      this.amPmWheel.setId(AM_PM_WHEEL_ID);
    }
    // Static views are cleared on the inner edges between neighbouring wheels, so only the outer
    // edges can carry them; the public static-view setters target those outer edges.
    this.hourWheel.setRightStaticView(null);
    this.minuteWheel.setLeftStaticView(null);
    if (this.amPmWheel != null)
    {
      this.minuteWheel.setRightStaticView(null);
      this.amPmWheel.setLeftStaticView(null);
    }
    initWheels();
  }

  private void readAttributes(Context context, AttributeSet attrs)
  {
    StateAttrs stateAttrs = AttributeMapCache.getInstance(StateAttrs.class);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, stateAttrs.getAttributeIds());
    this.itemTextStyle = stateAttrs.getItemTextAppearance(typedArray);
    this.hourWheelColor = stateAttrs.getHourWheelColor(typedArray);
    this.minuteWheelColor = stateAttrs.getMinuteWheelColor(typedArray);
    this.amPmWheelColor = stateAttrs.getAmPmWheelColor(typedArray);
    this.is24Hour = stateAttrs.is24HourMode(typedArray);
    typedArray.recycle();
  }

  /**
   * Adds the wheels in hour, minute, AM/PM order, which fixes their left-to-right order, and
   * selects the calendar's current time only once every adapter is set.
   */
  private void initWheels()
  {
    setupHourWheel();
    setupMinuteWheel();
    setupAmPmWheel();
    updateSelection(false);
  }

  private WheelInterfaces.Adapters.BaseWheelAdapter createAmPmAdapter()
  {
    return new AmPmAdapter(getContext());
  }

  private WheelInterfaces.Adapters.BaseWheelAdapter createMinuteAdapter()
  {
    Calendar calendar = this.calendar;
    // The actual minute range is 0 to 59, so the wheel has 60 cyclic items; single digits are
    // zero-padded, e.g. 5 is shown as "05".
    return new NumberAdapter(getContext(), calendar.getActualMinimum(Calendar.MINUTE), calendar.getActualMaximum(Calendar.MINUTE), true)
    {
      @Override
      String formatValue(int value)
      {
        if (value <= 9)
          return "0" + value;
        return super.formatValue(value);
      }
    };
  }

  private WheelInterfaces.Adapters.BaseWheelAdapter createHourAdapter()
  {
    Calendar calendar = this.calendar;
    // In 12-hour mode HOUR gives 0 to 11 (12 items) and in 24-hour mode HOUR_OF_DAY gives 0 to 23
    // (24 items).
    int hourField = this.is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR;
    return new NumberAdapter(getContext(), calendar.getActualMinimum(hourField), calendar.getActualMaximum(hourField), true)
    {
      // In 12-hour mode hour 0 is shown as 12
      @Override
      public Object getItem(int position)
      {
        Integer item = (Integer)super.getItem(position);
        // The 12 replaces only the displayed and reported item; positions stay 0 to 11, so
        // updateSelection still maps the HOUR value straight to a position.
        if ((item.intValue() == 0) && (!TimePicker.this.is24Hour))
          item = Integer.valueOf(12);
        return item;
      }

      @Override
      void styleTextView(TextView textView)
      {
        // The base styling first restores the padding saved in the tag, so the extra 15 pixels on
        // the left is added once per bind and does not build up on reused views.
        super.styleTextView(textView);
        textView.setPadding(15 + textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        textView.setGravity(Gravity.RIGHT);
      }
    };
  }

  private void setupAmPmWheel()
  {
    if (this.amPmWheel != null)
    {
      this.amPmWheel.setAdapter(createAmPmAdapter());
      this.amPmWheel.setGravity(Gravity.CENTER);
      setAmPmWheelColor(this.amPmWheelColor);
      addView(this.amPmWheel, WEIGHTED_PARAMS);
    }
  }

  private void setupHourWheel()
  {
    this.hourWheel.setAdapter(createHourAdapter());
    this.hourWheel.setGravity(Gravity.RIGHT);
    setHourWheelColor(this.hourWheelColor);
    addView(this.hourWheel, WEIGHTED_PARAMS);
  }

  private void setupMinuteWheel()
  {
    this.minuteWheel.setAdapter(createMinuteAdapter());
    this.minuteWheel.setGravity(Gravity.CENTER);
    setMinuteWheelColor(this.minuteWheelColor);
    addView(this.minuteWheel, WEIGHTED_PARAMS);
  }

  /**
   * Passing null also detaches the internal listener from every wheel.
   */
  public void setOnTimeChangedListener(PickerInterfaces.Listeners.OnTimeChangedListener listener)
  {
    this.onTimeChangedListener = listener;
    updateWheelListeners();
  }

  public PickerInterfaces.Listeners.OnTimeChangedListener getOnTimeChangedListener()
  {
    return this.onTimeChangedListener;
  }

  public void setLeftStaticView(View view)
  {
    this.hourWheel.setLeftStaticView(view);
    requestLayout();
    invalidate();
  }

  /**
   * The right static view goes on the rightmost wheel: the AM/PM wheel when it exists, otherwise
   * the minute wheel.
   */
  public void setRightStaticView(View view)
  {
    (this.amPmWheel != null ? this.amPmWheel : this.minuteWheel).setRightStaticView(view);
    requestLayout();
    invalidate();
  }

  public View getLeftStaticView()
  {
    return this.hourWheel.getLeftStaticView();
  }

  public View getRightStaticView()
  {
    return (this.amPmWheel != null ? this.amPmWheel : this.minuteWheel).getRightStaticView();
  }

  /**
   * Positions are value minus the field's minimum; e.g. 3 PM in 12-hour mode gives HOUR 3 at
   * position 3 and AM_PM 1, so the AM/PM wheel sits on PM.
   */
  private void updateSelection(boolean animate)
  {
    Calendar calendar = this.calendar;
    int hourField = this.is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR;
    this.hourWheel.setSelection(calendar.get(hourField) - calendar.getActualMinimum(hourField), animate);
    this.minuteWheel.setSelection(calendar.get(Calendar.MINUTE) - calendar.getActualMinimum(Calendar.MINUTE), animate);
    if (this.amPmWheel != null)
      this.amPmWheel.setSelection(calendar.get(Calendar.AM_PM), animate);
  }

  private void updateWheelListeners()
  {
    WheelInterfaces.Listeners.OnWheelItemSelectedListener listener = this.onTimeChangedListener != null ? this.itemSelectedListener : null;
    this.hourWheel.setOnWheelItemSelectedListener(listener);
    this.minuteWheel.setOnWheelItemSelectedListener(listener);
    if (this.amPmWheel != null)
      this.amPmWheel.setOnWheelItemSelectedListener(listener);
  }

  @Override
  protected Parcelable onSaveInstanceState()
  {
    // Only the calendar's millisecond time is saved; restoring sets the calendar back and
    // reselects the wheels from it.
    __DateTimePicker_SavedState savedState = new __DateTimePicker_SavedState(super.onSaveInstanceState());
    savedState.currentTimeInMillis = this.calendar.getTimeInMillis();
    return savedState;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable parcelable)
  {
    __DateTimePicker_SavedState savedState = (__DateTimePicker_SavedState)parcelable;
    super.onRestoreInstanceState(savedState.getSuperState());
    this.calendar.setTimeInMillis(savedState.currentTimeInMillis);
    updateSelection(false);
  }

  public void setCallbackDuringFling(boolean callbackDuringFling)
  {
    this.hourWheel.setCallbackDuringFling(callbackDuringFling);
    this.minuteWheel.setCallbackDuringFling(callbackDuringFling);
    if (this.amPmWheel != null)
      this.amPmWheel.setCallbackDuringFling(callbackDuringFling);
  }

  /**
   * Each colour setter stores the colour even when its wheel is absent, so the getters return the
   * last value set.
   */
  public void setHourWheelColor(int color)
  {
    this.hourWheelColor = color;
    applyWheelColor(this.hourWheel, this.hourWheelColor);
  }

  public void setMinuteWheelColor(int color)
  {
    this.minuteWheelColor = color;
    applyWheelColor(this.minuteWheel, this.minuteWheelColor);
  }

  public int getHourWheelColor()
  {
    return this.hourWheelColor;
  }

  public int getMinuteWheelColor()
  {
    return this.minuteWheelColor;
  }

  public void setAmPmWheelColor(int color)
  {
    this.amPmWheelColor = color;
    applyWheelColor(this.amPmWheel, this.amPmWheelColor);
  }

  public int getAmPmWheelColor()
  {
    return this.amPmWheelColor;
  }

  private static void applyWheelColor(WheelSpinner wheelSpinner, int color)
  {
    if (wheelSpinner == null)
      return;
    // The wheel receives the colour desaturated by a factor of 0.5 along with the unchanged
    // colour.
    wheelSpinner.setColors(ColorUtils.desaturate(color, 0.5F), color);
  }

  private void notifyTimeChanged()
  {
    // Nothing is reported without a listener; when one is set the hour is always given on the 0 to
    // 23 scale.
    if (this.onTimeChangedListener != null)
    {
      this.onTimeChangedListener.onTimeChanged(this, getHour(), getMinute());
    }
  }

  public void updateTime(int hour, int minute)
  {
    updateTime(hour, minute, false);
  }

  /**
   * The hour is always taken on the 0 to 23 scale, whatever the display mode.
   */
  public void updateTime(int hour, int minute, boolean animate)
  {
    Calendar calendar = this.calendar;
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    int currentMinute = calendar.get(Calendar.MINUTE);
    // roll changes one field without carrying into larger ones, so the date stays the same; e.g.
    // from 22:40 to 7:05 the hour rolls by -15 to 7 and the minute by -35 to 5.
    calendar.roll(Calendar.HOUR_OF_DAY, hour - currentHour);
    calendar.roll(Calendar.MINUTE, minute - currentMinute);
    updateSelection(animate);
  }

  // Converts the 12-hour selection plus AM/PM into a 0-23 hour
  public int getHour()
  {
    int hour = ((Integer)this.hourWheel.getSelectedItem()).intValue();
    if (this.amPmWheel != null)
    {
      // The AM/PM item is its index and Calendar.PM is 1; e.g. 1 PM becomes 13 while 12 PM stays
      // 12, and on AM the modulo turns 12 into 0 and leaves 1 to 11 as they are.
      if (((Integer)this.amPmWheel.getSelectedItem()).intValue() == Calendar.PM)
      {
        if (hour < 12)
          hour += 12;
      }
      else
        hour %= 12;
    }
    return hour;
  }

  public int getMinute()
  {
    // The minute wheel's items are their own values 0 to 59, so no conversion is needed.
    return ((Integer)this.minuteWheel.getSelectedItem()).intValue();
  }

  public boolean is24HourMode()
  {
    return this.is24Hour;
  }

  /**
   * Fixed two-item, non-cyclic list whose labels come from the platform's AM and PM strings in
   * upper case.
   */
  class AmPmAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter
  {
    /**
     * Index 0 is AM and index 1 is PM. getItem returns the index, which getHour tests against
     * Calendar.PM.
     */
    private final String[] amPmLabels = { DateUtils.getAMPMString(Calendar.AM).toUpperCase(), DateUtils.getAMPMString(Calendar.PM).toUpperCase() };
    private final Context context;

    AmPmAdapter(Context context)
    {
      this.context = context;
    }

    public int getCount()
    {
      return this.amPmLabels.length;
    }

    public Object getItem(int position)
    {
      return Integer.valueOf(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      TextView textView;
      // The text appearance is applied only to freshly inflated views; a reused view already has
      // it and only needs its label replaced.
      if (convertView == null)
      {
        textView = (TextView)TimePicker.this.inflater.inflate(TimePicker.ITEM_LAYOUT_ID, parent, false);
        textView.setTextAppearance(this.context, TimePicker.this.itemTextStyle);
      }
      else
      {
        textView = (TextView)convertView;
      }
      textView.setText(this.amPmLabels[position]);
      return textView;
    }
  }

  /**
   * Maps wheel positions to a contiguous integer range; in cyclic mode positions past the end wrap
   * back to the start of the range.
   */
  class NumberAdapter extends WheelInterfaces.Adapters.BaseWheelAdapter
  {
    private final Context context;
    private final boolean cyclical;
    private final int minValue;
    private final int maxValue;

    NumberAdapter(Context context, int start, int end, boolean cyclical)
    {
      this.context = context;
      this.cyclical = cyclical;
      // Bounds are sorted, so the range is the same whichever order start and end are passed in.
      this.minValue = start < end ? start : end;
      this.maxValue = end > start ? end : start;
    }

    public int getCount()
    {
      // The range includes both ends; 0 to 59 gives 60 items.
      return 1 + (this.maxValue - this.minValue);
    }

    public Object getItem(int position)
    {
      // Wrapping uses the item count; e.g. for minutes position 65 gives index 5 and value 5.
      int index = isCyclical() ? position % getCount() : position;
      return Integer.valueOf(index + this.minValue);
    }

    public long getItemId(int position)
    {
      // The id is the item's value, matching getItem for the same position.
      int index = isCyclical() ? position % getCount() : position;
      return index + this.minValue;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      TextView textView;
      if (convertView == null)
        textView = (TextView)TimePicker.this.inflater.inflate(TimePicker.ITEM_LAYOUT_ID, parent, false);
      else
        textView = (TextView)convertView;
      // Styling runs on every bind, not only on inflation, so subclass styling such as the hour
      // wheel's extra padding is applied again to reused views.
      styleTextView(textView);
      textView.setText(formatValue(((Integer)getItem(position)).intValue()));
      return textView;
    }

    /**
     * Hook that subclasses extend by calling this first; it sets the shared text style, centre
     * gravity and the padding first seen on the view.
     */
    void styleTextView(TextView textView)
    {
      textView.setTextAppearance(this.context, TimePicker.this.itemTextStyle);
      textView.setGravity(Gravity.CENTER);
      // The layout's padding is kept on the view, so a reused view is padded from it again.
      if (textView.getTag() == null)
        textView.setTag(new Rect(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom()));
      Rect padding = (Rect)textView.getTag();
      textView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * Hook that subclasses override to change the text shown for each value; the base form is the
     * plain decimal number.
     */
    String formatValue(int value)
    {
      return Integer.toString(value);
    }

    /**
     * Both time adapters are created with cyclical set to true, so the hour and minute wheels wrap
     * around.
     */
    @Override
    public boolean isCyclical()
    {
      return this.cyclical;
    }
  }
}
