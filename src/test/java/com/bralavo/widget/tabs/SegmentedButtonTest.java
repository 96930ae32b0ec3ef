/*
 * Checks that a segmented button behaves like a radio button: a click checks it and a second click
 * does not uncheck it. It also checks that an image button's checked state survives a write to a
 * Parcel and a read back into a fresh button.
 */
package com.bralavo.widget.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralavo.components.BralaVoLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentedButtonTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The library is registered with the test application before each test builds a button.
        BralaVoLib.register("0123456789abcdef", app);
    }

    @Test
    public void clickChecksAndASecondClickKeepsItChecked() {
        SegmentedButton button = new SegmentedButton(app);
        button.performClick();
        assertTrue(button.isChecked());
        // A click on a button that is already checked leaves it checked, so a group can only clear
        // it through check or setChecked.
        button.performClick();
        assertTrue(button.isChecked());
    }

    @Test
    public void imageButtonKeepsItsCheckedStateAcrossSaveAndRestoreThroughAParcel() {
        SegmentedImageButton button = new SegmentedImageButton(app);
        button.performClick();
        Parcelable state = button.onSaveInstanceState();
        Parcel parcel = Parcel.obtain();
        // Writing the state into a Parcel and reading it back shows that the saved state can be
        // parcelled, not just passed along as an object.
        parcel.writeParcelable(state, 0);
        // The position is rewound to 0 so that the read starts at the beginning of the data just
        // written.
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        SegmentedImageButton restored = new SegmentedImageButton(app);
        // A new button starts unchecked, so being checked after the restore can only come from the
        // saved state.
        assertFalse(restored.isChecked());
        restored.onRestoreInstanceState(read);
        assertTrue(restored.isChecked());
    }
}
