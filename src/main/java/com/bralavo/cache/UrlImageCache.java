/*
 * Caches bitmaps by URL in three tiers: an access-ordered in-memory map capped at a capacity, a
 * static map of soft references fed by that map's evictions, and PNG files in a cache directory
 * named from an MD5 digest of the URL. get checks memory, then disk, and copies a disk hit back
 * into memory, while put writes to both memory and disk. Every read restarts a Handler timer that
 * empties both memory tiers once the TTL passes with no reads. Evicting an entry from the memory
 * map also writes that bitmap to disk.
 */
package com.bralavo.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.bralavo.trial.BralaVoSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface UrlImageCache {
    Bitmap getFast(String url);
    Bitmap get(String url);
    void put(String url, Bitmap image);
    void clear();

    public static class Default implements UrlImageCache {
        private boolean memCacheEnabled;
        private boolean diskCacheEnabled;
        private int memCacheTtl;
        private int memCacheCapacity;
        private int diskCacheLifetime; // seconds
        private File diskCacheDir;

        /**
         * Access-ordered (third argument true), so each get or put moves the entry to the end and
         * the eldest entry is the least recently used. After each put, removeEldestEntry drops at
         * most one entry once size exceeds memCacheCapacity; with the default 50, the 51st
         * distinct URL pushes out the least recently used one. The shown code locks on this map
         * for every access.
         */
        private final HashMap<String, Bitmap> memCache
            = new LinkedHashMap<String, Bitmap>(25, 0.75f, true) {
            private static final long serialVersionUID = -7190697261320178632L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String,
                    Bitmap> entry) {
                final boolean tooBig = size() > memCacheCapacity;
                if (tooBig) {
                    // retrieve the Bitmap
                    final String key = entry.getKey();
                    // Eviction runs inside put while the caller holds the map lock, so this disk
                    // write happens under that lock.
                    final Bitmap value = entry.getValue();
                    // put it inside the soft cache
                    softCache.put(key, new SoftReference<Bitmap>(value));
                    // write it to the disk cache
                    writeToDiskCache(key, value);
                    // let the map do the rest
                }
                return tooBig;
            }
        };


        /**
         * Static, so every Default instance shares these soft references, and clearMemCache on any
         * instance empties them for all. Entries arrive only through eviction from memCache, and a
         * soft hit is returned without being moved back into memCache.
         */
        private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(25);
        /**
         * The no-argument Handler binds to the constructing thread's Looper, so the cache must be
         * built on a thread with a Looper, and the clear task runs on that thread.
         */
        private final Handler handler = new Handler();
        private final Runnable clearMemCacheTask = new Runnable() {
            @Override
            public void run() {
                clearMemCache();
            }
        };

        @Deprecated
        public Default() {
            // Takes its Context from the application held by BralaVoSdk.
            this(BralaVoSdk.getApplication());
        }

        /**
         * Both tiers on, 50 in-memory entries, a 3-minute TTL, a 1-day disk lifetime and files in
         * the app's cache directory; the clear timer does not start until the first read.
         */
        public Default(Context context) {
            memCacheEnabled = true;
            diskCacheEnabled = true;
            memCacheCapacity = 50;
            memCacheTtl = 1000 * 60 * 3; // 3 minutes
            diskCacheLifetime = 60 * 60 * 24; // 1 day
            diskCacheDir = context.getCacheDir();
        }

        @Override
        public Bitmap getFast(String url) {
            // Never touches disk, so it is the variant that is cheap enough for a UI thread.
            resetMemCacheTimer();

            // only return the value if it's in memory
            return getFromMemCache(url);
        }

        @Override
        public Bitmap get(String url) {
            resetMemCacheTimer();

            // get it from the mem cache
            Bitmap bmp = getFromMemCache(url);

            // if not available in mem cache, try the disk cache
            if (bmp == null) {
                // A disk hit is copied into memory only; it reaches disk again, with a fresh
                // modification time, only if it is later evicted.
                bmp = readFromDiskCache(url);
                if (bmp != null) {
                    putInMemCache(url, bmp); // don't queue disk write
                }
            }

            return bmp;
        }

        @Override
        public void put(String url, Bitmap image) {
            putInMemCache(url, image);
            // The disk write runs synchronously on the calling thread, after the memory insert.
            writeToDiskCache(url, image);
        }

        @Override
        public void clear() {
            clearMemCache();
            clearDiskCache();
        }

        /**
         * Takes effect on later puts, and since each put evicts at most one entry, a lowered
         * capacity shrinks the map by one entry per put.
         */
        public void setMemCacheCapacity(int capacity) {
            this.memCacheCapacity = capacity;
        }

        /**
         * Milliseconds; zero or less stops the automatic clear, because resetMemCacheTimer then
         * cancels the pending task and posts none.
         */
        public void setMemCacheTtl(int ttlMillisecond) {
            this.memCacheTtl = ttlMillisecond;
            resetMemCacheTimer();
        }

        /**
         * Seconds, checked against each file's modification time when it is read, so it also
         * applies to files already on disk.
         */
        public void setDiskCacheLifetime(int diskCacheLifetime) {
            this.diskCacheLifetime = diskCacheLifetime;
        }

        public void setUseMemCache(boolean enabled) {
            memCacheEnabled = enabled;
            // Turning the tier off empties it, and getFromMemCache and putInMemCache then return
            // early.
            if (enabled == false) {
                clearMemCache();
            }
        }

        public boolean useMemCache() {
            return memCacheEnabled;
        }

        public void setUseDiskCache(boolean enabled) {
            diskCacheEnabled = enabled;
            if (enabled == false) {
                clearDiskCache();
            }
        }

        public boolean useDiskCache() {
            return diskCacheEnabled;
        }

        public void setDiskCacheDirectory(File directory) {
            File oldDir = diskCacheDir;
            if (oldDir != null) {
                // if there was some files on the old dir path,
                // and if we're changing the disk cache path
                if (directory == null
                    || !directory.getAbsolutePath().equals(oldDir.getAbsolutePath())) {
                    clearDiskCache();
                }
            }
            // The new directory is not created here; writeToDiskCache makes it on the next write.
            diskCacheDir = directory;
        }

        /**
         * Deletes only direct children and ignores each delete's result, so non-empty
         * subdirectories stay; listFiles returns null on an I/O error or for a non-directory, and
         * then nothing is deleted.
         */
        public void clearDiskCache() {
            File diskCache = diskCacheDir;
            if (diskCache != null) {
                if (diskCache.exists()) {
                    File[] listFiles = diskCache.listFiles();
                    if (listFiles == null) {
                        return;
                    }

                    for (File f : listFiles) {
                        f.delete();
                    }
                }
            }
        }

        public void clearMemCache() {
            synchronized (memCache) {
                memCache.clear();
            }
            softCache.clear();
        }

        /**
         * Every read pushes the clear back by the full TTL, so the memory tiers empty only after
         * memCacheTtl ms with no getFast or get call, 180000 ms by default.
         */
        private void resetMemCacheTimer() {
            // reset the cache flush timer
            handler.removeCallbacks(clearMemCacheTask);
            if (memCacheTtl > 0) {
                handler.postDelayed(clearMemCacheTask, memCacheTtl);
            }
        }

        /**
         * Checks the LRU map under its lock, then the soft cache, which needs no lock because it
         * is a ConcurrentHashMap.
         */
        Bitmap getFromMemCache(String url) {
            if (!memCacheEnabled) return null;

            Bitmap bmp = null;

            synchronized (memCache) {
                bmp = memCache.get(url);
                if (bmp != null) {
                    //set the Bitmap as first entry
                    memCache.remove(url);
                    // Removing and reinserting puts the entry at the end of the access order; the
                    // size is unchanged, so this put evicts nothing.
                    memCache.put(url, bmp);
                    return bmp;
                }
            }

            // try to get the value from the soft cache
            SoftReference<Bitmap> softRef = softCache.get(url);

            if (softRef != null) {
                bmp = softRef.get();
                if (bmp != null) {
                    return bmp;
                }
                // The SoftReference object has been cleared (gc'ed)
                // so get rid of the "anchor"
                softCache.remove(url);
            }

            return null;
        }

        Bitmap readFromDiskCache(String url) {
            if (!diskCacheEnabled) return null;

            File file;

            // try ensure disk cache dir is ready
            File cacheDir = diskCacheDir;
            // Reads never create the directory; a missing one counts as a miss.
            if (cacheDir == null || !cacheDir.exists()) {
                return null;
            }

            InputStream is = null;
            Bitmap bmp = null;
            String name = diskFileName(url);

            file = new File(cacheDir, name);
            if (!file.exists() || !file.canRead()) {
                return null;
            }

            // check validity w/ ttl
            long lastmod = file.lastModified();
            long now = new Date().getTime();
            // The 1000L keeps the product in long arithmetic, since as an int a lifetime above
            // 2147483 seconds would overflow. With the default 86400, a file last modified more
            // than 86400000 ms ago is deleted and reported as a miss.
            if (lastmod + (diskCacheLifetime * 1000L) < now) {
                file.delete();
                return null;
            }

            // load file
            try {
                is = new FileInputStream(file);
                // decodeStream returns null for data it cannot decode, and any exception is
                // swallowed, so a corrupt file yields null but stays on disk.
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception ignored) {
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignored) {
                }
            }

            return bmp;
        }

        void putInMemCache(String url, Bitmap image) {
            if (!memCacheEnabled) return;

            synchronized (memCache) {
                memCache.put(url, image);
            }
        }

        /**
         * Replaces any existing file for the URL with a PNG, for which the quality argument 100
         * has no effect; every failure is swallowed, so callers cannot tell whether the write
         * happened.
         */
        void writeToDiskCache(String url, Bitmap image) {
            if (!diskCacheEnabled) return;

            // try ensure disk cache dir is ready
            File cacheDir = diskCacheDir;
            if (cacheDir == null) {
                return;
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            OutputStream os = null;
            String name = diskFileName(url);
            try {
                File file = new File(cacheDir, name);
                if (file.exists()) {
                    file.delete();
                }

                os = new FileOutputStream(file.getAbsolutePath());
                image.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (Exception ignored) {
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Uses the MD5 of the URL's bytes in the platform default charset, each byte appended as
         * hex without zero padding, so byte 0x0a becomes "a" and names run 16 to 32 characters. If
         * MD5 is unavailable, every non-alphanumeric character is replaced with '#'.
         */
        private String diskFileName(String url){
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(url.getBytes());
                byte[] digest = md.digest();
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    buf.append(Integer.toHexString(0xFF & digest[i]));
                }
                return buf.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return url.replaceAll("[^A-Za-z0-9]", "#");
        }
    }
}
