/*
 * A factory interface that builds the view for one action item of type T inside a given container.
 */
package com.bralavo.trial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;

public interface ActionItemViewFactory<T extends ActionItem>{
	
	View createView(Context context, T item, ViewGroup container);
}
