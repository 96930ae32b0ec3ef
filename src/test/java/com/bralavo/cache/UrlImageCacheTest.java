/*
 * Robolectric test, with native graphics, of the two tiers of UrlImageCache.Default: a memory tier
 * read by getFast and a disk tier read by get. setUp registers the library and points each new
 * cache at an images folder under the app cache. The tests cover reading back from disk, clearing,
 * the disk lifetime and the memory TTL.
 */
package com.bralavo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bralavo.components.BralaVoLib;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlImageCacheTest {

    private UrlImageCache.Default cache;
    private File dir;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BralaVoLib.register("0123456789abcdef", app);
        cache = new UrlImageCache.Default(app);
        dir = new File(app.getCacheDir(), "images");
        cache.setDiskCacheDirectory(dir);
    }

    /**
     * Builds a small solid-colour bitmap, so a decoded copy can be checked by a single pixel.
     */
    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void keepsBitmapsInMemoryAndOnDiskUntilCleared() {
        Bitmap red = bitmap(Color.RED);
        cache.put("http://127.0.0.1/red", red);
        // put keeps the very instance in memory, so getFast returns that same object.
        assertSame(red, cache.getFast("http://127.0.0.1/red"));

        cache.clearMemCache();
        assertNull(cache.getFast("http://127.0.0.1/red"));
        // With memory emptied, get falls back to the file on disk and decodes a new bitmap. As the
        // next assert shows, it also puts that bitmap back into memory.
        Bitmap fromDisk = cache.get("http://127.0.0.1/red");
        assertEquals(Color.RED, fromDisk.getPixel(1, 1));
        assertSame(fromDisk, cache.getFast("http://127.0.0.1/red"));

        // clear empties both tiers, which also leaves the folder with no files.
        cache.clear();
        assertNull(cache.get("http://127.0.0.1/red"));
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void lifetimeAndTtlBoundWhatIsKept() {
        cache.put("c", bitmap(Color.GREEN));
        // Ages every cached file by two seconds, so a lifetime of 1 counts it as expired when get
        // reads from disk.
        for (File file : dir.listFiles()) {
            file.setLastModified(System.currentTimeMillis() - 2000);
        }
        cache.setDiskCacheLifetime(1);
        cache.clearMemCache();
        assertNull(cache.get("c"));

        // With a 1000 ms TTL, advancing the main looper clock by 1001 ms takes the entry past its
        // TTL, so getFast then misses.
        cache.setMemCacheTtl(1000);
        cache.put("e", bitmap(Color.GREEN));
        assertNotNull(cache.getFast("e"));
        ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
        assertNull(cache.getFast("e"));
    }
}
