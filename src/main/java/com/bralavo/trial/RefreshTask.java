/*
 * Runs an OnRefreshListener's three steps as an AsyncTask: onBeforeRefresh and onAfterRefresh run
 * on the main thread, refreshInBackground on a worker thread. When it finishes, the task removes
 * itself from the shared registry.
 */
package com.bralavo.trial;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.bralavo.interfaces.OnRefreshListener;

public class RefreshTask extends AsyncTask<Void, Void, Void> {
	
	private OnRefreshListener listener;
	private final SparseArray<RefreshTask> registry;

	public RefreshTask(OnRefreshListener listener, SparseArray<RefreshTask> registry) {
		this.listener = listener;
		this.registry = registry;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null) {
			listener.onBeforeRefresh();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if(listener != null) {
			listener.refreshInBackground();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(listener != null) {
			listener.onAfterRefresh();
		}
		// The task finds its key by value, so it need not know the key it was stored under.
		int idx = registry.indexOfValue(this);
		int key = registry.keyAt(idx);
		registry.remove(key);
		super.onPostExecute(result);
	}

}
