package com.bralavo.trial;

import android.view.View;

/**
 * Tells whether a scrolling content view shows its top or bottom edge, that is, whether it can
 * scroll no further up or down.
 */
public abstract class EdgeDetector {

    public abstract boolean isTopEdgeVisible(View contentView);

    public abstract boolean isBottomEdgeVisible(View contentView);

    protected boolean detectTopEdge(View contentView) {
        return !contentView.canScrollVertically(-1);
    }

    protected boolean detectBottomEdge(View contentView) {
        return !contentView.canScrollVertically(1);
    }
}
