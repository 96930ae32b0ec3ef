/*
 * Drives the date picker's day, month and year wheels in an activity window 480 px wide and
 * records each date that its listener reports. Months are zero-based, as in Calendar, so 1 is
 * February. The tests check that updateDate fills the wheels and that turning the month or year
 * wheel reports a date whose day is clamped to the new month. They also check that the day wheel's
 * count follows the month after detach and reattach and after a state restore, and that recycled
 * wheel rows keep their padding.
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
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.PickerInterfaces;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    private DatePicker picker;
    /**
     * The field holds the last {year, month, day} the listener reported and is replaced on each
     * call. It stays null until the first report.
     */
    private int[] reported;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        picker = show(new DatePicker(RuntimeEnvironment.getApplication()), 480);
        picker.setOnDateChangedListener(new PickerInterfaces.Listeners.OnDateChangedListener() {
            @Override
            public void onDateChanged(PickerInterfaces.Views.DatePickerInterface view, int year, int monthOfYear, int dayOfMonth) {
                reported = new int[]{year, monthOfYear, dayOfMonth};
            }
        });
    }

    private WheelSpinner wheel(int id) {
        return (WheelSpinner) picker.findViewById(id);
    }

    @Test
    public void updateDateShowsTheDateInItsWheels() {
        picker.updateDate(2021, 5, 15);
        // updateDate itself reports to the listener, so the array is already filled without any
        // wheel being turned.
        assertArrayEquals(new int[]{2021, 5, 15}, reported);
        assertEquals("15", text(wheel(R.id.date_picker_day).getSelectedView()));
        // Month 5 is June, and the month wheel shows the framework's long month name for that
        // index.
        assertEquals(DateUtils.getMonthString(5, DateUtils.LENGTH_LONG),
                text(wheel(R.id.date_picker_month).getSelectedView()));
        assertEquals("2021", text(wheel(R.id.date_picker_year).getSelectedView()));
        assertEquals(2021, picker.getYear());
        assertEquals(5, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
    }

    @Test
    public void turningTheMonthWheelChangesTheDateAndTheDayCountFollowsTheMonth() {
        picker.updateDate(2023, 0, 31);
        WheelSpinner days = wheel(R.id.date_picker_day);
        // January gives the day wheel 31 entries.
        assertEquals(31, days.getAdapter().getCount());

        // Moving from January 31 to February in 2023, which is not a leap year, clamps the day to
        // 28 and shrinks the day wheel to 28 entries.
        wheel(R.id.date_picker_month).setSelection(1, true);
        animate(1000);
        assertArrayEquals(new int[]{2023, 1, 28}, reported);
        assertEquals(28, days.getAdapter().getCount());
        assertEquals("28", text(days.getSelectedView()));

        // A leap year gives February 29 days; turning the year wheel away from it clamps the day.
        picker.updateDate(2024, 0, 31);
        wheel(R.id.date_picker_month).setSelection(1, true);
        animate(1000);
        assertArrayEquals(new int[]{2024, 1, 29}, reported);
        assertEquals(29, days.getAdapter().getCount());

        // The test expects position 2022 on the year wheel to report 2023. Leaving leap 2024 for
        // 2023 clamps February 29 to 28.
        wheel(R.id.date_picker_year).setSelection(2022, true);
        animate(1000);
        assertArrayEquals(new int[]{2023, 1, 28}, reported);
        assertEquals(28, days.getAdapter().getCount());
        assertEquals("28", text(days.getSelectedView()));
    }

    @Test
    public void shownAgainTheDayWheelStillFollowsTheMonth() {
        WheelSpinner days = wheel(R.id.date_picker_day);
        ViewGroup parent = (ViewGroup) picker.getParent();
        parent.removeView(picker);
        // The date is changed while the picker is detached, so the 28-day count has to be applied
        // once the picker is attached and the looper has run.
        picker.updateDate(2023, 1, 10);
        parent.addView(picker);
        idle();
        assertEquals(28, days.getAdapter().getCount());
        // After the reattach, updateDate still resizes the day wheel to 31 entries and selects 31.
        picker.updateDate(2023, 0, 31);
        assertEquals(31, days.getAdapter().getCount());
        assertEquals("31", text(days.getSelectedView()));
        parent.removeView(picker);
    }

    @Test
    public void restoredTheDayWheelFitsTheSavedMonth() {
        picker.updateDate(2023, 0, 31);
        Parcelable state = picker.onSaveInstanceState();

        DatePicker restored = new DatePicker(RuntimeEnvironment.getApplication());
        // The restored picker is first set to February, where day 31 does not exist. Restoring
        // January 31 must then give 31 days again instead of keeping 28 or clamping to 28.
        restored.updateDate(2023, 1, 10);
        restored.onRestoreInstanceState(state);
        // The restore happens before the picker is shown, so the first layout already sees the
        // restored month.
        show(restored, 480);
        assertEquals(31, ((WheelSpinner) restored.findViewById(R.id.date_picker_day)).getAdapter().getCount());
        assertEquals(31, restored.getDayOfMonth());
    }

    @Test
    public void turnedWheelsKeepTheirItemPadding() {
        picker.updateDate(2021, 5, 15);
        for (int id : new int[]{R.id.date_picker_day, R.id.date_picker_month, R.id.date_picker_year}) {
            WheelSpinner wheel = wheel(id);
            // Each wheel is turned two rows with an animation, so the rows on show are rebound
            // views. A view made fresh by the adapter serves as the reference padding.
            wheel.setSelection(wheel.getSelection() + 2, true);
            animate(1000);
            View fresh = wheel.getAdapter().getView(0, null, wheel);
            assertEquals(fresh.getPaddingLeft(), wheel.getSelectedView().getPaddingLeft());
            assertEquals(fresh.getPaddingRight(), wheel.getSelectedView().getPaddingRight());
        }
    }
}
