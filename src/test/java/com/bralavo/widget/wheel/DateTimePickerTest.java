/*
 * Drives the date-time picker's date, hour, minute and AM/PM wheels in a window 480 px wide.
 * setSelectedDate and getSelectedDate exchange a Date, and the listener gets the separate fields.
 * The tests check the round trip and the text each wheel shows, and that turning the hour or date
 * wheel reports the new value and moves the selected date. They also check that state saved after
 * an unreported turn restores into a new picker, and that the picker can be detached again after
 * being reattached.
 */
package com.bralavo.widget.wheel;

import static com.bralavo.widget.wheel.WheelSpinnerTest.animate;
import static com.bralavo.widget.wheel.WheelSpinnerTest.idle;
import static com.bralavo.widget.wheel.WheelSpinnerTest.show;
import static com.bralavo.widget.wheel.WheelSpinnerTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.PickerInterfaces;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    private DateTimePicker picker;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        picker = show(new DateTimePicker(RuntimeEnvironment.getApplication()), 480);
    }

    /**
     * The calendar is cleared first so that seconds and milliseconds are zero, which lets
     * assertEquals compare Date objects exactly.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    private WheelSpinner wheel(int id) {
        return (WheelSpinner) picker.findViewById(id);
    }

    @Test
    public void theSelectedDateRoundTripsAndShowsInItsWheels() {
        // Month 1 is February, so this is February 29 of leap year 2020 at 13:45.
        Date date = date(2020, 1, 29, 13, 45);
        picker.setSelectedDate(date);
        assertEquals(date, picker.getSelectedDate());
        // The date wheel's row is a layout, so the label is found inside it by its id.
        assertEquals("Feb 29", text(wheel(R.id.date_spinner).getSelectedView().findViewById(R.id.date_label)));
        // Hour 13 shows as "1" in 12-hour form, and the AM/PM wheel shows the framework's PM
        // string in upper case.
        assertEquals("1", text(wheel(R.id.hour_spinner).getSelectedView()));
        assertEquals("45", text(wheel(R.id.minute_spinner).getSelectedView()));
        assertEquals(DateUtils.getAMPMString(1).toUpperCase(), text(wheel(R.id.ampm_spinner).getSelectedView()));
    }

    @Test
    public void turningTheWheelsChangesTheDateAndCallsTheListener() {
        // The array of arrays lets the anonymous listener store its report, since a local captured
        // by an inner class must be final.
        final int[][] reported = new int[1][];
        picker.setSelectedDate(date(2020, 1, 29, 13, 45));
        picker.setOnDateTimeChangedListener(new PickerInterfaces.Listeners.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(PickerInterfaces.Views.DateTimePickerInterface view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                reported[0] = new int[]{year, monthOfYear, dayOfMonth, hourOfDay, minute};
            }
        });
        // With PM kept, position 3 on the hour wheel reports hour 15, and the date and minute are
        // unchanged.
        wheel(R.id.hour_spinner).setSelection(3, true);
        animate(1000);
        assertArrayEquals(new int[]{2020, 1, 29, 15, 45}, reported[0]);

        // One row past February 29 on the date wheel is March 1 (month 2), and getSelectedDate
        // moves with it.
        wheel(R.id.date_spinner).setSelection(wheel(R.id.date_spinner).getSelection() + 1, true);
        animate(1000);
        assertArrayEquals(new int[]{2020, 2, 1, 15, 45}, reported[0]);
        assertEquals(date(2020, 2, 1, 15, 45), picker.getSelectedDate());
    }

    @Test
    public void itsStateSurvivesSaveAndRestoreInAnotherYear() {
        picker.setSelectedDate(date(2019, 6, 4, 9, 30));
        // Turned without a listener: the saved state is still what the wheels show.
        wheel(R.id.minute_spinner).setSelection(50, true);
        animate(1000);
        // The minute wheel settled at 50 before the state was saved, so the saved state holds 9:50
        // rather than the 9:30 that was set.
        Parcelable state = picker.onSaveInstanceState();

        DateTimePicker restored = new DateTimePicker(RuntimeEnvironment.getApplication());
        // The restore happens before show, on a picker that has never been laid out.
        restored.onRestoreInstanceState(state);
        show(restored, 480);
        assertEquals(date(2019, 6, 4, 9, 50), restored.getSelectedDate());
    }

    @Test
    public void shownAgainItCanBeDetachedAgain() {
        ViewGroup parent = (ViewGroup) picker.getParent();
        parent.removeView(picker);
        parent.addView(picker);
        idle();
        // The test has no asserts: it passes when a second removal after a reattach and a looper
        // run throws nothing.
        parent.removeView(picker);
    }

    @Test
    public void turnedTheHourWheelKeepsItsItemPadding() {
        WheelSpinner hours = wheel(R.id.hour_spinner);
        // Six rows forward makes the hour wheel rebind its rows, and the left padding must match a
        // row freshly built by the adapter.
        hours.setSelection(hours.getSelection() + 6, true);
        animate(1000);
        assertEquals(hours.getAdapter().getView(0, null, hours).getPaddingLeft(), hours.getSelectedView().getPaddingLeft());
    }
}
