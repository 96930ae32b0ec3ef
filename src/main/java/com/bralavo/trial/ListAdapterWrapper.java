/*
 * Adds ListAdapter's enabled-state queries to AdapterWrapper by forwarding them to the wrapped
 * adapter. It also exposes that adapter through WrapperListAdapter, so list views can reach the
 * inner adapter.
 */
package com.bralavo.trial;

import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class ListAdapterWrapper extends AdapterWrapper<ListAdapter> implements WrapperListAdapter {

  public ListAdapterWrapper(ListAdapter wrapped) {
    super(wrapped);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return adapter.areAllItemsEnabled();
  }

  @Override
  public boolean isEnabled(int position) {
    return adapter.isEnabled(position);
  }

  @Override
  public ListAdapter getWrappedAdapter() {
    return super.getWrappedAdapter();
  }

}
