/*
 * Makes a PullLoadingView for pull-down and pull-up directions, both using the same class, and
 * returns null for any other direction value.
 */
package com.bralavo.trial;

import android.content.Context;

import com.bralavo.interfaces.PullToRefreshInterfaces;

class PullLoadingViewFactory implements PullToRefreshInterfaces.Factories.LoadingViewFactory {
    public PullToRefreshInterfaces.Views.LoadingView createLoadingView(final Context context, final PullToRefreshInterfaces.PullDirections pullDirection) {
        switch (pullDirection) {
            case PULL_DOWN:
            case PULL_UP:
                return new PullLoadingView(context, pullDirection);
        }
        return null;
    }
}
