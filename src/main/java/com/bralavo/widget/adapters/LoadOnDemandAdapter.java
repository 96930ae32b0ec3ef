/*
 * Adapter that also takes refresh callbacks and, for each position, says whether more data exists,
 * whether to autoload, and supplies a loading view.
 */
package com.bralavo.widget.adapters;

import android.view.View;
import android.widget.Adapter;

import com.bralavo.interfaces.OnRefreshListener;

public interface LoadOnDemandAdapter extends Adapter, OnRefreshListener {
  boolean shouldAutoload(int index);

  boolean hasMore(int index);

  View getLoadingView(int index, View convertView, boolean autoload);

}
