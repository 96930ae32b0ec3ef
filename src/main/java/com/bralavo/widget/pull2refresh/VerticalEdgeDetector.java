/*
 * Answers whether the top or bottom edge of a content view is visible by passing the view to the
 * inherited detectTopEdge and detectBottomEdge checks.
 */
package com.bralavo.widget.pull2refresh;

import android.view.View;

import com.bralavo.trial.EdgeDetector;

public class VerticalEdgeDetector extends EdgeDetector {

	@Override
	public boolean isTopEdgeVisible(View contentView) {
		return detectTopEdge(contentView);
	}

	@Override
	public boolean isBottomEdgeVisible(View contentView) {
		return detectBottomEdge(contentView);
	}
}
