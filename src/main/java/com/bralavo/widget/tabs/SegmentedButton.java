package com.bralavo.widget.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.Checkable;

import com.bralavo.trial.Action;
import com.bralavo.trial.BralaVoSdk;

/**
 * A segmented button
 */
public class SegmentedButton extends Button implements Checkable {
	private static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
	private final Action tracker = BralaVoSdk.getSettings();
	private boolean checked;
	private Drawable buttonDrawable;
	private OnCheckedChangeListener checkedChangeListener;
	private OnCheckedChangeListener checkedChangeWidgetListener;
	private boolean dispatchingChange;
	
    public SegmentedButton(Context context) {
        this(context, null);
    }
 
    public SegmentedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public SegmentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public void toggle() {
    	// Clicking can only check the button, never uncheck it. Unchecking happens only through
    	// setChecked(false).
    	if( !isChecked() )
    		setChecked(!checked);
	}
    
    @Override
    public boolean performClick() {
	    // Toggling first means click listeners already see the new checked state.
	    toggle();
		return super.performClick();
	}
    
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		if( this.checked != checked ) {
			this.checked = checked;
			
			refreshDrawableState();
			
            // A listener that calls setChecked during a dispatch still changes the state and the
            // drawable. Nested listener calls are skipped, though, so each outer change notifies
            // each listener once.
            if (dispatchingChange)
                return;
    
            dispatchingChange = true;
            
            if( checkedChangeListener != null )
            	checkedChangeListener.onCheckedChanged(this, this.checked);
            if( checkedChangeWidgetListener != null )
            	checkedChangeWidgetListener.onCheckedChanged(this, this.checked);
            
            dispatchingChange = false;
        }
	}

    void setOnCheckedChangeListener( OnCheckedChangeListener l ) {
    	checkedChangeListener = l;
    }
    
    void setOnCheckedChangeWidgetListener( OnCheckedChangeListener l ) {
    	checkedChangeWidgetListener = l;
    }
    
    void setButtonDrawable(int resid) {
    	setButtonDrawable(getResources().getDrawable(resid));
    }
    
    void setButtonDrawable(Drawable d) {
    	if( d ==buttonDrawable )
    		return;
    	
    	if( buttonDrawable != null ) {
    		buttonDrawable.setCallback(null);
    		unscheduleDrawable(buttonDrawable);
    	}
    	
    	if( d != null ) {
    		d.setCallback(this);
    		d.setState(getDrawableState());
    		d.setVisible(getVisibility() == VISIBLE,  false);
    		buttonDrawable = d;
    		buttonDrawable.setState(null);
    	}
    	else
    		buttonDrawable = d;
    	// Puts the drawable on the left side of the text.
    	setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
    	refreshDrawableState();
    }

    /**
     * Some adaptation to Checkbox
     */
    @Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event){
	    boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        if (!populated) {
            // Checked text is added only when the parent class populated nothing.
            event.getText().add(checked ? "checked" : "not checked");
            event.setChecked(checked);
	    }
	    return populated;
    }
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
    	tracker.perform();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	   // Reserves one extra slot so the checked state can be merged without overflowing the array.
	   final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
	   if( isChecked() )
	      mergeDrawableStates(drawableState, CHECKED_STATE);
	   return drawableState;
	}
	
    @Override
	protected void drawableStateChanged() {
	    super.drawableStateChanged();
	
	    if (buttonDrawable != null) {
	        buttonDrawable.setState(getDrawableState());
	        
	        invalidate();
	    }
	}
    
    @Override protected boolean verifyDrawable(Drawable who) {
        // Lets the button drawable invalidate and schedule animations on this view.
        return super.verifyDrawable(who) || who == buttonDrawable; 
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        setFreezesText(true);
        Parcelable superState = super.onSaveInstanceState();
        __SegmentedButton_SavedState ss = new __SegmentedButton_SavedState(superState);
    
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        __SegmentedButton_SavedState ss = (__SegmentedButton_SavedState)state;
    
        super.onRestoreInstanceState(ss.getSuperState());
        // setChecked notifies listeners if the restored value differs from the current one.
        setChecked(ss.checked);
        requestLayout();
    }
    
    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * state of a compound button changed.</p>
     */
    public static interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked state of a compound button has changed.</p>
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(SegmentedButton buttonView, boolean isChecked);
    }
}
