package com.bralavo.widget.dashboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dashboard widget that runs in multi-page mode.
 */
public class MultiPageDashboard extends StandardDashboard {

    public MultiPageDashboard(Context context) {
        super(context);
    }

    public MultiPageDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides the protected mode flag of StandardDashboard; final, so subclasses cannot
     * turn multi-page mode off.
     */
    @Override
    protected final boolean getMultiPageMode() {
        return true;
    }
}
