/*
 * Collects action items in the order they are added and hands itself to an ActionLayoutListener
 * when the layout ends. addAction returns the builder so calls can be chained.
 */
package com.bralavo.trial;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;

import java.util.ArrayList;
import java.util.List;

public final class ActionLayoutBuilder implements ActionLayoutInterface {

	private final ActionLayoutListener listener;

	public ActionLayoutBuilder(ActionLayoutListener listener) {
		super();
		this.listener = listener;
		actions = new ArrayList<ActionItem>();
	}

	private ArrayList<ActionItem> actions;

	@Override
	public ActionLayoutInterface addAction(ActionItem item) {
		actions.add(item);
		return this;
	}

	@Override
	public void endLayout() {
		// The listener gets this builder and can then read the collected items through getActions.
		listener.onEndLayout(this);
	}

	public List<ActionItem> getActions() {
		// This returns the live list, so later addAction calls show up in it.
		return actions;
	}

}
