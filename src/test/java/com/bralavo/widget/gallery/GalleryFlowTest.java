/*
 * Robolectric tests for five gallery effects, the wall gallery, the adapter looper, a null adapter
 * and URL images. `show` sets an adapter and puts the gallery in the activity at 480x300. It then
 * idles the main looper so layout and selection reports have run. Effect checks draw the gallery
 * to a bitmap and read the alpha at the middle of a child's content. `fling` calls `onFling`
 * directly and steps the main looper with the clock moved by hand until the fling ends or 500
 * steps pass. The URL test polls the looper until each shown item has reported its image.
 */
package com.bralavo.widget.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralavo.components.BralaVoLib;
import com.bralavo.interfaces.GalleryFlowInterfaces;
import com.bralavo.trial.AbstractReflectionGallery;
import com.bralavo.widget.UrlImageViewTest;
import com.bralavo.widget.adapters.UrlImageAdapter;
import com.bralavo.widget.layouts.ReflectionLayout;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFlowTest {

    private Activity activity;

    @Before
    public void setUp() {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        // A fresh activity for each test, built through `setup()` so it can hold a content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Ten black items of 100 x 100 px. */
    static class Items extends BaseAdapter {
        public int getCount() {
            return 10;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(RuntimeEnvironment.getApplication());
            view.setMinWidth(100);
            view.setMinHeight(100);
            view.setBackgroundColor(Color.BLACK);
            return view;
        }
    }

    /**
     * The adapter is set before the gallery is attached. Returning the same gallery lets callers
     * use the typed result at once.
     */
    private <T extends AbstractReflectionGallery> T show(T gallery, BaseAdapter adapter) {
        gallery.setAdapter(adapter);
        activity.setContentView(gallery, new FrameLayout.LayoutParams(480, 300));
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    /** The alpha drawn at the middle of the child's content. */
    private static int alphaOf(Bitmap drawn, View child) {
        // Sampled 50px below the child's top, the middle of its 100px-high content, so any area
        // drawn below the item is not read.
        return Color.alpha(drawn.getPixel(child.getLeft() + child.getWidth() / 2, child.getTop() + 50));
    }

    private static void fling(View view, float velocity) {
        long now = SystemClock.uptimeMillis();
        // A drag from x 400 to 300 at y 50; only these two events and the velocity reach
        // `onFling`.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 50, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 50, 0);
        ((AbstractReflectionGallery) view).onFling(down, move, velocity, 0);
        // The fling reposts itself at once each step, so the clock is moved by hand.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each step moves the clock 10 ms, so the loop covers at most 5 simulated seconds. Any
        // tasks left afterwards run in the final idle.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            looper.runOneTask();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachGalleryTransformsItsItemsByTheirPlaceFlingsAndReportsTheSelection() {
        // Every one of the five effects must pass the same checks.
        AbstractReflectionGallery[] galleries = {new GalleryFlowCover(activity),
                new GalleryFlowZoom(activity), new GalleryFlowScale(activity),
                new GalleryFlowCarousel(activity), new GalleryFlowTrain(activity)};
        for (AbstractReflectionGallery gallery : galleries) {
            // Type 2 fades each item by its distance from the centre.
            gallery.setEffectType(2);
            // Full strength makes the fade large enough that the neighbour's alpha drops below
            // 250.
            gallery.setEffectStrength(1f);
            final List<Integer> selected = new ArrayList<Integer>();
            final List<View> views = new ArrayList<View>();
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected.add(position);
                    views.add(view);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            show(gallery, new Items());
            String name = gallery.getClass().getSimpleName();
            assertTrue(name, gallery.getChildCount() > 1);
            Bitmap drawn = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
            gallery.draw(new Canvas(drawn));
            View centred = gallery.getSelectedView();
            // The child right after the selected one, that is, the next item to its side.
            View aside = gallery.getChildAt(gallery.indexOfChild(centred) + 1);
            // The centred item is fully opaque (255).
            assertEquals(name, 255, alphaOf(drawn, centred));
            assertTrue(name, alphaOf(drawn, aside) < 250);
            assertEquals(name, Integer.valueOf(0), selected.get(0));
            // The listener gets the item view itself, not a `ReflectionLayout` wrapped around it.
            assertFalse(name, views.get(0) instanceof ReflectionLayout);

            // A negative velocity moves the selection forward, and the last report must match the
            // new position.
            fling(gallery, -3000);
            assertTrue(name, gallery.getSelectedItemPosition() > 0);
            assertEquals(name, Integer.valueOf(gallery.getSelectedItemPosition()),
                    selected.get(selected.size() - 1));
        }
    }

    @Test
    public void wallLaysItemsOutInColumnsAndReportsTheTappedCell() {
        GalleryFlowWall wall = new GalleryFlowWall(activity);
        // Ten items in columns of three make 3 + 3 + 3 + 1, so the wall's adapter reports four
        // columns.
        wall.setWallHeight(3);
        final int[] clicked = {-1};
        wall.setOnCellClickListener(new com.bralavo.interfaces.GalleryFlowInterfaces.Wall
                .OnCellClickListener() {
            public void onCellClick(AdapterView<?> parent, View cell, int position, long id) {
                clicked[0] = position;
            }
        });
        show(wall, new Items());
        assertEquals(4, wall.getAdapter().getCount());
        // The selected view is a `ReflectionLayout` whose wrapped view is one column holding three
        // cells.
        ViewGroup column = (ViewGroup) ((ReflectionLayout) wall.getSelectedView()).getWrappedView();
        assertEquals(3, column.getChildCount());

        View cell = column.getChildAt(1);
        int[] at = new int[2];
        // Window coordinates, because the touch is dispatched from the decor view; the +10 offset
        // keeps it inside the cell.
        cell.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + 10, at[1] + 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                at[0] + 10, at[1] + 10, 0));
        ShadowLooper.idleMainLooper();
        // The second cell of the first column reports position 1.
        assertEquals(1, clicked[0]);

        fling(wall, -3000);
        assertTrue(wall.getSelectedItemPosition() > 0);
    }

    @Test
    public void setSelectionAfterTheFirstLayoutMovesToTheItem() {
        GalleryFlowCover gallery = show(new GalleryFlowCover(activity), new Items());
        // Called after `show` has laid the gallery out; the idle that follows lets the move
        // finish.
        gallery.setSelection(6);
        ShadowLooper.idleMainLooper();
        assertEquals(6, gallery.getSelectedItemPosition());
    }

    @Test
    public void aLooperOverItemsNotYetLoadedShowsNothingUntilTheyCome() {
        final int[] count = {0};
        // The count lives in an array so the adapter's item count can be changed after it is
        // created; it starts at 0.
        Items items = new Items() {
            public int getCount() {
                return count[0];
            }
        };
        GalleryFlowInterfaces.Adapters.AdapterLooper looper =
                new GalleryFlowInterfaces.Adapters.AdapterLooper(items);
        GalleryFlowCover gallery = show(new GalleryFlowCover(activity), looper);
        // With no items, nothing is laid out and the looper's centre position is 0.
        assertEquals(0, gallery.getChildCount());
        assertEquals(0, looper.getCenterPosition());

        count[0] = 10;
        // Raising the count to 10 and notifying must make the gallery lay out items without being
        // shown again.
        items.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertTrue(gallery.getChildCount() > 1);
    }

    @Test
    public void aCarouselWithEdgeAngleZeroStillDrawsItsItems() {
        GalleryFlowCarousel carousel = new GalleryFlowCarousel(activity);
        carousel.setEdgeAngle(0);
        // Fades each item by its depth, which sits at zero for the centred one.
        carousel.setEffectType(2);
        carousel.setEffectStrength(1f);
        show(carousel, new Items());
        Bitmap drawn = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        carousel.draw(new Canvas(drawn));
        // Even with an edge angle of 0, the centred item must be drawn fully opaque.
        assertEquals(255, alphaOf(drawn, carousel.getSelectedView()));
    }

    @Test
    public void aNullAdapterClearsTheGalleryOrWallAndAnotherAdapterCanFollow() {
        AbstractReflectionGallery[] galleries = {new GalleryFlowCover(activity),
                new GalleryFlowWall(activity)};
        for (AbstractReflectionGallery gallery : galleries) {
            show(gallery, new Items());
            // A null adapter must remove every child and bring the count to 0 for both the plain
            // gallery and the wall.
            gallery.setAdapter(null);
            ShadowLooper.idleMainLooper();
            assertEquals(0, gallery.getChildCount());
            assertEquals(0, gallery.getCount());

            // A new adapter set afterwards must lay items out again.
            gallery.setAdapter(new Items());
            ShadowLooper.idleMainLooper();
            assertTrue(gallery.getChildCount() > 1);
        }
    }

    /** Items whose images come from a URL on 127.0.0.1. */
    static class UrlItems extends Items implements UrlImageAdapter {
        final String url;
        final List<Integer> ready = new ArrayList<Integer>();
        Bitmap bitmap;

        UrlItems(String url) {
            this.url = url;
        }

        public void downloadUrlImages(int position, View convertView, Request request) {
            request.download(url);
        }

        public void onImageReady(int position, View convertView, String url, int index, Bitmap b) {
            ready.add(position);
            bitmap = b;
        }

        public void onImageFail(int position, View convertView, String url, int index, Exception e) {
        }

        public void onWaitingForImage(int position, View convertView, String url, int index) {
        }
    }

    @Test
    public void urlImageAdapterGetsEachShownItemsImage() throws Exception {
        // The server from `UrlImageViewTest.serve` is stopped in the `finally` block even when an
        // assertion fails.
        HttpServer server = UrlImageViewTest.serve();
        try {
            UrlItems items = new UrlItems("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/image.png");
            GalleryFlowCover gallery = new GalleryFlowCover(activity);
            // Emptying the cache means each image has to come through a download request.
            gallery.getImageCache().clear();
            show(gallery, items);
            // Polls up to 250 times at 20 ms, about 5 seconds. Each pass idles the main looper so
            // image results posted there are delivered.
            for (int i = 0; i < 250 && items.ready.size() < gallery.getChildCount(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(items.ready.contains(0));
            // `>=` allows for positions reported more than once.
            assertTrue(items.ready.size() >= gallery.getChildCount());
            assertNotNull(items.bitmap);
        } finally {
            server.stop(0);
        }
    }
}
