/*
 * Builds the header view for a pull-to-refresh list and updates it as the gesture moves through
 * pull, release and loading states. The constructor inflates the layout, loads the three prompt
 * texts, and prepares two 125 ms arrow rotations. It picks the arrow image from the pull direction
 * and then shows the pull state. Each later state change updates the text, the arrow and the
 * progress bar together.
 */
package com.bralavo.trial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.interfaces.PullToRefreshInterfaces;

class PullLoadingView implements PullToRefreshInterfaces.Views.LoadingView {

    /**
     * Resource ids are resolved once, when the class loads, and are shared by every instance.
     */
    private static final int layoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.PULL_LOADING);
    private static final int textId = DisplayUtils.getIdRes(ResourceIds.Id.text);
    private static final int progressId = DisplayUtils.getIdRes(ResourceIds.Id.progress);
    private static final int arrowId = DisplayUtils.getIdRes(ResourceIds.Id.arrow);

    private static final int pullTextId = DisplayUtils.getStringRes(ResourceIds.StringIds.pullToRefresh);
    private static final int releaseTextId = DisplayUtils.getStringRes(ResourceIds.StringIds.releaseToRefresh);
    private static final int loadingTextId = DisplayUtils.getStringRes(ResourceIds.StringIds.refreshLoading);
    private static final int pullDownArrowRes = DisplayUtils.getDrawableId(ResourceIds.DrawableIds.pullDownArrow);
    private static final int pullUpArrowRes = DisplayUtils.getDrawableId(ResourceIds.DrawableIds.pullUpArrow);

    private final RelativeLayout root;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final ImageView arrowView;

    private final Animation releaseAnimation;
    private final Animation pullAnimation;
    private String pullText;
    private String loadingText;
    private String releaseText;

    /**
     * Starts as null, so the first onStateChanged call from the constructor always passes the
     * repeat check.
     */
    private PullToRefreshInterfaces.States currentState;

    public PullLoadingView(final Context context, final PullToRefreshInterfaces.PullDirections pullDirection) {
        root = (RelativeLayout) LayoutInflater.from(context).inflate(layoutId, null);
        progressBar = root.findViewById(progressId);
        textView = root.findViewById(textId);
        arrowView = root.findViewById(arrowId);

        pullText = context.getString(pullTextId);
        releaseText = context.getString(releaseTextId);
        loadingText = context.getString(loadingTextId);

        final LinearInterpolator interpolator = new LinearInterpolator();

        // Rotates the arrow half a turn about its own center. Because of setFillAfter it stays
        // flipped after finishing instead of snapping back.
        releaseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setInterpolator(interpolator);
        releaseAnimation.setDuration(125);
        releaseAnimation.setFillAfter(true);

        // Mirror of releaseAnimation, turning from -180 back to 0, so that a flipped arrow returns
        // upright.
        pullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        pullAnimation.setInterpolator(interpolator);
        pullAnimation.setDuration(125);
        pullAnimation.setFillAfter(true);

        switch (pullDirection) {
            case PULL_DOWN:
                arrowView.setImageResource(pullDownArrowRes);
                break;
            case PULL_UP:
                arrowView.setImageResource(pullUpArrowRes);
                break;
        }
        onStateChanged(PullToRefreshInterfaces.States.STATE_PULL);
    }

    public View asView() {
        return root;
    }

    public void onStateChanged(final PullToRefreshInterfaces.States state) {
        // Repeating the current state does nothing, which keeps the arrow animation from
        // restarting on every gesture update.
        if (state == currentState) {
            return;
        }
        switch (state) {
            case STATE_PULL:
                showPull();
                break;
            case STATE_RELEASE:
                showRelease();
                break;
            case STATE_LOADING:
                showLoading();
                break;
        }
        // The state is stored after the view update because showPull reads the previous value to
        // decide whether to animate.
        currentState = state;
    }

    private void showLoading() {
        textView.setText(loadingText);

        arrowView.clearAnimation();
        // INVISIBLE, unlike GONE, keeps the arrow's space in the layout, so the text does not
        // shift while loading.
        arrowView.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.VISIBLE);
    }

    private void showRelease() {
        textView.setText(releaseText);

        // arrow
        arrowView.clearAnimation();
        arrowView.startAnimation(releaseAnimation);
    }

    private void showPull() {
        textView.setText(pullText);

        // The progress bar is hidden only here; showRelease leaves it as it was, which is hidden
        // when release follows pull.
        progressBar.setVisibility(View.GONE);

        // arrow
        arrowView.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();
        // The arrow turns back only when coming from release; from loading or at the first call it
        // is simply shown unrotated.
        if (currentState == PullToRefreshInterfaces.States.STATE_RELEASE) {
            arrowView.startAnimation(pullAnimation);
        }
    }
}
