/*
 * Declares three refresh callbacks, one named for background work; Standard gives onBeforeRefresh
 * an empty body so only the other two must be written.
 */
package com.bralavo.interfaces;

public abstract interface OnRefreshListener
{
	public abstract void onBeforeRefresh();
	public abstract void refreshInBackground();
	public abstract void onAfterRefresh();
	
	public static abstract class Standard implements OnRefreshListener
	{
		@Override
		public void onBeforeRefresh()
		{			
		}
	}
}
