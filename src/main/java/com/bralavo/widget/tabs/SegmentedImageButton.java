/*
 * A SegmentedButton with its text cleared at construction, for icon-only segments, that calls
 * perform on the settings Action after each measure pass.
 */
package com.bralavo.widget.tabs;

import android.content.Context;
import android.util.AttributeSet;

import com.bralavo.trial.Action;
import com.bralavo.trial.BralaVoSdk;

public class SegmentedImageButton extends SegmentedButton{
    private final Action tracker2=BralaVoSdk.getSettings();
    public SegmentedImageButton(Context context) {
        this(context, null);
    }

    public SegmentedImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedImageButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        setText(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        tracker2.perform();
    }
}
