/*
 * Robolectric tests, with native graphics, that run UrlImageView against a local JDK HttpServer.
 * The view shows a placeholder at once and then either the downloaded bitmap or the error
 * drawable. A new URL set on one view drops the result of its earlier slow load, while a second
 * view on that URL still gets it. Helpers encode solid PNGs, start the server on a free port and
 * poll the main looper until the drawable changes.
 */
package com.bralavo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bralavo.components.BralaVoLib;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlImageViewTest {

    private HttpServer server;
    private String base;

    /** A PNG of one colour. */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the colour comes back exactly after decoding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Serves a 5x7 green PNG at /image.png and 404 elsewhere, on 127.0.0.1. */
    public static HttpServer serve() throws Exception {
        final byte[] body = png(5, 7, Color.GREEN);
        // Port 0 lets the system choose a free port; setUp reads it back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/image.png");
            // A length of -1 sends no body, which is used for the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, so the client sees it complete.
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the view shows something other than the given drawable. */
    public static Drawable awaitChange(UrlImageView view, Drawable from) throws Exception {
        // Polls at most 250 times at 20 ms, about 5 s, idling the main looper each time so results
        // posted by the download land. It returns what is shown, whether it changed or not.
        for (int i = 0; i < 250 && view.getDrawable() == from; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return view.getDrawable();
    }

    @Before
    public void setUp() throws Exception {
        BralaVoLib.register("0123456789abcdef", RuntimeEnvironment.getApplication());
        server = serve();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    @Test
    public void showsThePlaceholderThenTheDownloadedImageOrTheErrorDrawable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        Drawable error = new ColorDrawable(Color.RED);
        UrlImageView view = new UrlImageView(app);
        // Clears the cache, so the image must be fetched from the server.
        view.getImageCache().clear();

        view.setImageUrl(base + "/image.png", placeholder, error);
        // The placeholder is shown before any download finishes.
        assertSame(placeholder, view.getDrawable());
        Bitmap shown = ((BitmapDrawable) awaitChange(view, placeholder)).getBitmap();
        assertEquals(5, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(2, 3));

        view.setImageUrl(base + "/missing.png", placeholder, error);
        // A 404 ends with the error drawable in place of the placeholder.
        assertSame(error, awaitChange(view, placeholder));
    }

    @Test
    public void aNewUrlCancelsTheSlowLoadBeforeItWhileAnotherViewOnThatUrlStillGetsIt() throws Exception {
        final byte[] body = png(3, 3, Color.RED);
        // This more specific context takes /slow.png from the / handler and answers after 300 ms.
        server.createContext("/slow.png", exchange -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        Application app = RuntimeEnvironment.getApplication();
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        UrlImageView first = new UrlImageView(app), second = new UrlImageView(app);
        first.getImageCache().clear();
        first.setImageUrl(base + "/image.png", placeholder, placeholder);
        // Loads image.png once, so it is cached for the later switch back.
        awaitChange(first, placeholder);

        first.setImageUrl(base + "/slow.png", placeholder, placeholder);
        second.setImageUrl(base + "/slow.png", placeholder, placeholder);
        // image.png is cached now.
        first.setImageUrl(base + "/image.png", placeholder, placeholder);
        // The second view waits for the slow red image. By then the first view has been switched
        // back, and it must keep the green one.
        Drawable slow = awaitChange(second, placeholder);
        assertTrue(slow instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) slow).getBitmap().getPixel(1, 1));
        // The green 5x7 image, not the red 3x3 one that arrived later.
        assertEquals(5, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
    }
}
