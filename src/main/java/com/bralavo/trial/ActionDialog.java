/*
 * Builds a callout dialog whose content comes from an action layout, with its ViewStub replaced by
 * the subclass's layout and a title view above it. Callers get a builder from beginLayout that
 * reports back through onEndLayout, which stores the item list; configurePopup then returns it.
 * applyCalloutBackground closes the popup, waiting dismissDelay milliseconds on the handler when
 * the delay is positive.
 */
package com.bralavo.trial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;

import java.util.List;

public abstract class ActionDialog extends CalloutPopup implements ActionInterfaces.Window.ActionWindowInterface, ActionLayoutListener {
    static final int stubViewId = DisplayUtils.getIdRes(ResourceIds.Id.contentId);
    static final int textViewId = DisplayUtils.getIdRes(ResourceIds.Id.title);
    private static int DEFAULT_DISMISS_DELAY = 300;
    private final Handler handler = new Handler();
    private TextView titleView;
    private List<ActionInterfaces.Item.ActionItem> actions;
    private boolean dismissOnClick = true;
    private int dismissDelay = DEFAULT_DISMISS_DELAY;

    public ActionDialog(Context context) {
	super(context);
    }

    @Override
    protected ViewGroup createContentView() {
	int layout = DisplayUtils.getLayoutRes(ResourceIds.Layout.actionLayout);
	ViewGroup contentView = (ViewGroup) inflater.inflate(layout, null);
	ViewStub stub = contentView.findViewById(stubViewId);
	// The layout has to be set before inflate(), which swaps the stub for the subclass's layout
	// inside contentView.
	stub.setLayoutResource(getLayoutResource());
	stub.inflate();
	// setTitle relies on this assignment, so createContentView must run before any title is set.
	titleView = contentView.findViewById(textViewId);
	return contentView;
    }

    protected abstract int getLayoutResource();

    /*
     * Begin the layout builder.
     * 
     * @see
     * com.bralavo.interfaces.ActionInterfaces.Window.ActionWindowInterface#
     * beginLayout()
     */
    public ActionInterfaces.Layout.ActionLayoutInterface beginLayout() {
	return new ActionLayoutBuilder(this);
    }

    /*
     * Store the built ActionItem list.
     * 
     * @see
     * com.bralavo.trial.ActionLayoutListener#onEndLayout(com.bralavo.interfaces
     * .ActionInterfaces.Layout.ActionLayoutInterface)
     */
    public void onEndLayout(ActionInterfaces.Layout.ActionLayoutInterface layout) {
	// Each finished layout replaces the previous list; until one finishes, configurePopup returns
	// null.
	this.actions = layout.getActions();
    }

    /*
     * Make the ActionItem list accessible.
     */
    protected List<ActionInterfaces.Item.ActionItem> configurePopup() {
	return this.actions;
    }

    public void applyCalloutBackground() {
	// With the 300 ms default the dismissal is posted; a delay of zero or less closes the popup at
	// once on the calling thread.
	if (dismissDelay > 0) {
	    // Dismiss delayed
	    handler.postDelayed(new Runnable() {
		public void run() {
		    popup.dismiss();
		}
	    }, dismissDelay);
	} else {
	    // Dismiss immediately.
	    popup.dismiss();
	}
    }

    public void setDismissOnClick(boolean onClick, int delay) {
	this.dismissOnClick = onClick;
	this.dismissDelay = delay;
    }

    public void setDismissOnClick(boolean onClick) {
	// This form also resets the delay to 0, so later dismissals happen at once rather than after
	// the 300 ms default.
	setDismissOnClick(onClick, 0);
    }

    protected boolean isDismissOnClick() {
	return this.dismissOnClick;
    }

    public void setBackgroundDrawable(Drawable background) {
    }

    public void setTitle(String title) {
	// A null or empty title hides the view with GONE, so it takes no space in the layout.
	if (!TextUtils.isEmpty(title)) {
	    titleView.setText(title);
	    titleView.setVisibility(View.VISIBLE);
	} else {
	    titleView.setVisibility(View.GONE);
	}
    }
}
