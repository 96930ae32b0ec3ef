/*
 * Robolectric tests of the loading view that PullLoadingViewFactory builds for a pull direction.
 * Its text, arrow and progress views follow the pull, release and loading states, and the pull-up
 * and pull-down arrows differ in colour. Each test first registers the library with the
 * application.
 */
package com.bralavo.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.R;
import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.PullToRefreshInterfaces.PullDirections;
import com.bralavo.interfaces.PullToRefreshInterfaces.States;
import com.bralavo.interfaces.PullToRefreshInterfaces.Views.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullLoadingViewTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
    }

    @Test
    public void loadingViewFollowsPullReleaseAndLoading() {
        // asView gives the root, and its children are found by the library's ids.
        LoadingView loading = new PullLoadingViewFactory().createLoadingView(app, PullDirections.PULL_DOWN);
        View root = loading.asView();
        TextView text = root.findViewById(R.id.text);
        View arrow = root.findViewById(R.id.arrow), progress = root.findViewById(R.id.progress);
        assertEquals(app.getString(R.string.pull_to_refresh), text.getText().toString());

        // Release is checked only through the text; arrow and progress are checked with the
        // loading state.
        loading.onStateChanged(States.STATE_RELEASE);
        assertEquals(app.getString(R.string.release_to_refresh), text.getText().toString());

        // Loading makes the arrow INVISIBLE, so it keeps its space, and shows the progress.
        loading.onStateChanged(States.STATE_LOADING);
        assertEquals(app.getString(R.string.refresh_loading), text.getText().toString());
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Going back to pull restores the arrow and hides the progress with GONE, so it takes no
        // space.
        loading.onStateChanged(States.STATE_PULL);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pullUpAndPullDownShowDifferentArrows() {
        PullLoadingViewFactory factory = new PullLoadingViewFactory();
        assertNotEquals(arrowColor(factory.createLoadingView(app, PullDirections.PULL_DOWN)),
                arrowColor(factory.createLoadingView(app, PullDirections.PULL_UP)));
    }

    /**
     * Reads the default colour of the arrow's GradientDrawable; the cast throws if the arrow holds
     * another drawable type.
     */
    private static int arrowColor(LoadingView loading) {
        ImageView arrow = loading.asView().findViewById(R.id.arrow);
        return ((GradientDrawable) arrow.getDrawable()).getColor().getDefaultColor();
    }
}
