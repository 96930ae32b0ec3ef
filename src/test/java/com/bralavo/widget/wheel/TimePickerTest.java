/*
 * Shows a time picker 360 px wide, in 12-hour mode when given no attributes or in 24-hour mode
 * when is24HourMode is true, and records the listener's last {hour, minute}. Hours come in and go
 * out as 0 to 23 in both modes. Only the 12-hour mode has an AM/PM wheel, and there midnight and
 * noon both show as 12.
 */
package com.bralavo.widget.wheel;

import static com.bralavo.widget.wheel.WheelSpinnerTest.animate;
import static com.bralavo.widget.wheel.WheelSpinnerTest.show;
import static com.bralavo.widget.wheel.WheelSpinnerTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.PickerInterfaces;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {

    private int[] reported;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
    }

    /**
     * Every test gets its picker from this helper, so the listener is in place before any wheel is
     * turned.
     */
    private TimePicker show(AttributeSet attrs) {
        TimePicker picker = WheelSpinnerTest.show(new TimePicker(RuntimeEnvironment.getApplication(), attrs), 360);
        picker.setOnTimeChangedListener(new PickerInterfaces.Listeners.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(PickerInterfaces.Views.TimePickerInterface view, int hourOfDay, int minute) {
                reported = new int[]{hourOfDay, minute};
            }
        });
        return picker;
    }

    /**
     * The helper reads the text of the selected row in the wheel with the given id.
     */
    private static String shown(TimePicker picker, int id) {
        return text(((WheelSpinner) picker.findViewById(id)).getSelectedView());
    }

    @Test
    public void in12HourModeTheWheelsShowTheTimeWithAmPmAndTurningOneCallsTheListener() {
        TimePicker picker = show(null);
        picker.updateTime(17, 5);
        // 17:05 shows as "5" on the hour wheel, a zero-padded "05" on the minute wheel, and PM,
        // while getHour still returns 17.
        assertEquals("5", shown(picker, R.id.hour_wheel));
        assertEquals("05", shown(picker, R.id.minute_wheel));
        assertEquals(DateUtils.getAMPMString(1).toUpperCase(), shown(picker, R.id.am_pm_wheel));
        assertEquals(17, picker.getHour());
        assertEquals(5, picker.getMinute());

        ((WheelSpinner) picker.findViewById(R.id.minute_wheel)).setSelection(30, true);
        // Turning the minute wheel to position 30 reports {17, 30}, and the hour stays 17.
        animate(1000);
        assertArrayEquals(new int[]{17, 30}, reported);

        // Midnight and noon both show 12.
        picker.updateTime(0, 0);
        // Hour 0 shows as 12 on the hour wheel, while getHour returns 0.
        assertEquals("12", shown(picker, R.id.hour_wheel));
        assertEquals(0, picker.getHour());
        picker.updateTime(12, 0, true);
        // The frames are run after this call, and once they have run the listener holds {12, 0}
        // and the hour wheel again shows 12.
        animate(1000);
        assertEquals("12", shown(picker, R.id.hour_wheel));
        assertArrayEquals(new int[]{12, 0}, reported);
    }

    @Test
    public void in24HourModeTheHourWheelRunsToTwentyThreeWithoutAmPm() {
        TimePicker picker = show(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.is24HourMode, "true").build());
        // In 24-hour mode the AM/PM wheel is never created, so findViewById returns null.
        assertNull(picker.findViewById(R.id.am_pm_wheel));
        picker.updateTime(17, 5);
        assertEquals("17", shown(picker, R.id.hour_wheel));
        assertEquals(17, picker.getHour());

        ((WheelSpinner) picker.findViewById(R.id.hour_wheel)).setSelection(20, true);
        // Position 20 on the 24-hour hour wheel reports hour 20, with the minute left at 5.
        animate(1000);
        assertArrayEquals(new int[]{20, 5}, reported);
    }

    @Test
    public void turnedTheHourWheelKeepsItsItemPadding() {
        WheelSpinner hours = (WheelSpinner) show(null).findViewById(R.id.hour_wheel);
        // Six rows forward makes the wheel rebind rows, and a rebound row must keep the left
        // padding of a freshly built one.
        hours.setSelection(hours.getSelection() + 6, true);
        animate(1000);
        assertEquals(hours.getAdapter().getView(0, null, hours).getPaddingLeft(), hours.getSelectedView().getPaddingLeft());
    }
}
