/*
 * A callback pair for action layouts: beginLayout supplies a builder, and onEndLayout gets it back
 * once it is filled.
 */
package com.bralavo.trial;

import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;

public interface ActionLayoutListener {
	ActionLayoutInterface beginLayout();
	void onEndLayout(ActionLayoutInterface builder);
}
