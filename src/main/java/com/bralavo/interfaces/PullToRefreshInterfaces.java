package com.bralavo.interfaces;

/**
 * Non-instantiable holder that groups the pull-to-refresh directions, states, loading view and
 * loading view factory contracts.
 */
public class PullToRefreshInterfaces
{
	private PullToRefreshInterfaces()
	{
		
	}
	
	public static enum PullDirections
	{
		PULL_DOWN,
		PULL_UP
	}
	
	public static enum States
	{
		STATE_PULL,
		STATE_RELEASE,
		STATE_LOADING
	}
	
	public static class Views
	{
		private Views()
		{
			
		}
		
		/**
		 * The view shown at the pulled edge; it follows the refresh state.
		 */
		public static interface LoadingView
		{
			public android.view.View asView();
			public void onStateChanged(States state);
		}
	}
	
	public static class Factories
	{
		private Factories()
		{
			
		}
		
		public static interface LoadingViewFactory
		{
			public Views.LoadingView createLoadingView(android.content.Context context, PullDirections pullDirection);
		}
	}
}
