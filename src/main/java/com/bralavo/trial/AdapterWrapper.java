/*
 * Forwards every Adapter call to a wrapped adapter that can be replaced. A single observer,
 * created lazily, passes change and invalidation events from the wrapped adapter to this adapter's
 * own observers. setWrappedAdapter detaches the observer from the old adapter before attaching it
 * to the new one, so a wrapper listens to at most one adapter at a time.
 */
package com.bralavo.trial;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class AdapterWrapper<T extends Adapter> extends BaseAdapter {

	protected T adapter;
	private DataSetObserver observer;

	public AdapterWrapper(T adapter) {
		super();
		this.adapter = adapter;
		// A null adapter gives a wrapper of no items.
		if (adapter != null) this.adapter.registerDataSetObserver(getOrCreateObserver());
	}

	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	public int getCount() {
		// Of the forwarding methods, only this one checks for a null adapter.
		return adapter == null ? 0 : adapter.getCount();
	}
	
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}
	
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	public T getWrappedAdapter() {
		return adapter;
	}

	public void setWrappedAdapter(T adapter) {
		// The observer is detached from the old adapter before the field is replaced; otherwise
		// changes in the old adapter would still notify this wrapper.
		unregisterObserver();
		this.adapter = adapter;
		if (adapter != null) this.adapter.registerDataSetObserver(getOrCreateObserver());
	}

	private DataSetObserver getOrCreateObserver() {
		// The same observer is reused across adapter swaps, so unregistering it from one adapter
		// and registering it with the next always refers to one object.
		if (observer == null) {
			observer = createObserver(); 
		}
		return observer;
	}

	public void unregisterObserver() {
		if (adapter != null && observer != null) {
			adapter.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Subclasses can override this to react to changes differently; by default a change or
	 * invalidation in the wrapped adapter is passed straight on.
	 */
	protected DataSetObserver createObserver() {
		return new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
	}
	
	
	
}
