/*
 * Downloads images by URL on AsyncTask workers and shares one download among all requests for the
 * same URL. fetch tries the cache's getFast first, then queues the request in waiters and starts a
 * FetchTask only when tasks holds none for that URL. The task checks the cache again, downloads
 * and decodes off the UI thread and stores the bitmap; its onPostExecute calls finishTask, which
 * clears both map entries and hands the bitmap or exception to each queued request through its
 * FetchCallback. cancel drops one request and stops the download only once no other request waits
 * on it.
 */
package com.bralavo.trial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralavo.cache.UrlImageCache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

public class ImageFetcher {
    /**
     * The single shared instance; fetch and cancel keep their state in the two plain HashMaps
     * below, which have no locking of their own.
     */
    private static final ImageFetcher instance = new ImageFetcher();
    // running download tasks, by url
    private final HashMap<String, FetchTask> tasks = new HashMap<String, FetchTask>();

    // requests waiting for a download, by url
    private final HashMap<String, List<FetchRequest>> waiters
        = new HashMap<String, List<FetchRequest>>();

    public static synchronized ImageFetcher getInstance() {
        return instance;
    }

    private ImageFetcher() {
    }

    /**
     * Called from onPostExecute once a task ends; it reads the waiting list before any removal so
     * the result can still be delivered after the map entries are cleared.
     */
    private void finishTask(FetchTask task) {
        if (task == null || task.request == null)
            return;

        final String url = task.request.url;

        final List<FetchRequest> waiting = waiters.get(url);

        FetchTask running = tasks.get(url);
        // Only the task still registered for the url clears both entries, so the next fetch of
        // that url starts a fresh download instead of joining a finished one.
        if (running == task)
        {
            tasks.remove(url);
            waiters.remove(url);
        }

        // A cancelled task delivers nothing, so its requests get neither onFetched nor
        // onFetchError.
        if (task.isCancelled()) {
            // remove cancelled request if it is from different task (but
            // still in the list)
            if (running != task) {

                for (FetchRequest request : waiting) {
                    if (request.url == task.request.url) {
                        waiting.remove(request);
                    }
                }
            }
            return;
        }

        if (waiting == null || waiting.size() == 0) {
            // empty waiting list, nothing to do
            return;
        }

        // deliver the result to all waiting requests
        for (FetchRequest request : waiting) {
            // Each waiter gets the same bitmap or exception; for example a 404 response reaches
            // every request as onFetchError with an HttpException reading Http error: 404.
            deliver(request, task.bitmap, task.exception);
        }
    }

    /**
     * Routes a result to one request: a non-null bitmap goes to onFetched, anything else to
     * onFetchError, whose exception can be null when a 200 response carried no entity.
     */
    private void deliver(FetchRequest request, Bitmap bitmap, Exception e) {
        if (request.callback == null){
            return;
        }

        if (bitmap != null) {
            request.callback.onFetched(request, bitmap);
        } else {
            request.callback.onFetchError(request, e);
        }
    }

    public void fetch(FetchRequest request, UrlImageCache cache){
        fetch(request, cache, null);
    }

    /**
     * httpParams may be null; it is handed unchanged to the task, which passes it to
     * HttpClientFactory.
     */
    public void fetch(FetchRequest request, UrlImageCache cache, HttpParams httpParams){
        // Requests without a url or without a callback are dropped silently, since nothing could
        // receive the result.
        if (request == null || TextUtils.isEmpty(request.url))
            return;
        if(request.callback == null) return;

        Bitmap bitmap = null;
        if (cache != null) {
            // Only the cache's getFast is tried here on the calling thread; the fuller cache.get
            // lookup is left to the background task.
            bitmap = cache.getFast(request.url);
        }

        if (bitmap != null) {
            deliver(request, bitmap, null);
            // A cache hit is delivered at once, so onFetchStart is never called for it.
            return;
        }

        //nothing is in cache, add request and check if we have started it
        request.callback.onFetchStart(request);

        // The request is queued before the task check so that a running task for the same url
        // picks it up when finishTask walks the list.
        List<FetchRequest> list = waiters.get(request.url);
        if (list == null) {
            list = new ArrayList<FetchRequest>();
            waiters.put(request.url, list);
        }

        list.add(request);

        FetchTask task = tasks.get(request.url);
        if (task != null && task.request != null) {
            // a task for this url is already running
            if (task.request.url == request.url
                || !TextUtils.isEmpty(task.request.url)
                && task.request.url.equals(request.url)) {
                // The request has joined the running download's waiters and will be served by
                // finishTask, so no second task starts.
                return;
            } else {
                // cancel the running task and start a new one
                cancel(request);
            }
        }

        task = new FetchTask(request, cache);
        // Registering the task under the url is what later fetch calls test for to join this
        // download.
        tasks.put(request.url, task);
        task.execute(httpParams);
    }

    /**
     * Removes one request from its url's waiters; the download itself is cancelled only when no
     * request is left waiting. Example: two views wait on one url, cancelling the first leaves the
     * task running for the second, cancelling the second stops it.
     */
    public void cancel(FetchRequest request){
        if (request == null || TextUtils.isEmpty(request.url))
            return;

        //clear waiter
        final List<FetchRequest> waiting = waiters.get(request.url);
        if(waiting != null){waiting.remove(request);}

        // the download goes on while other requests still wait on it
        FetchTask task = tasks.get(request.url);
        if (task != null && (waiting == null || waiting.isEmpty())) {
            tasks.remove(request.url);
            // cancel(true) may interrupt the worker, and a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so the task entry is removed here rather than by
            // finishTask.
            task.cancel(true);
        }
    }

    /**
     * One image wanted by one caller: the url, a caller-chosen id (0 by default), an optional
     * cookie header value (null by default) and the callback for the result. Equality is by
     * identity, so two requests for the same url are separate waiters.
     */
    public static class FetchRequest{
        private final String url;
        private final int id;
        private final String cookie;
        private final FetchCallback callback;

        public FetchRequest(FetchCallback callback, String url) {
            this(callback, url, 0);
        }

        public FetchRequest(FetchCallback callback, String url, int id) {
            this(callback, url, id, null);
        }

        public FetchRequest(FetchCallback callback, String url, int id, String cookie) {
            this.url = url;
            this.id = id;
            this.cookie = cookie;
            this.callback = callback;
        }

        public String getUrl(){
            return url;
        }

        public int getId(){
            return id;
        }
    }

    /**
     * onFetchStart fires only on a cache miss; onFetched or onFetchError follows when the download
     * ends, unless the task was cancelled.
     */
    public interface FetchCallback{
        void onFetchStart(FetchRequest request);
        void onFetched(FetchRequest request, Bitmap bitmap);
        void onFetchError(FetchRequest request, Exception e);
    }

    // skips the full requested amount, reading single bytes when the
    // underlying stream skips nothing
    static class SkipInputStream extends FilterInputStream {
        public SkipInputStream(InputStream stream) {
            super(stream);
        }

        /**
         * Loops until total bytes are skipped; when the wrapped stream skips 0, one byte is read
         * and counted instead, and end of stream stops the loop early. Example: total 10 with the
         * wrapped skip returning 4 and then 0 reads one byte, giving 5 so far, and keeps going
         * until 10 or end of stream.
         */
        @Override
        public long skip(long total) throws IOException {
            long skipped = 0;
            while (skipped < total) {
                long skip = in.skip(total - skipped);
                if (skip == 0) {
                    if (read() < 0)
                        break;
                    skip = 1;
                }
                skipped += skip;
            }
            return skipped;
        }
    }

    /**
     * Runs one download for the url of the request that started it; the outcome is left in bitmap
     * or exception for finishTask to read after onPostExecute.
     */
    class FetchTask extends AsyncTask<HttpParams, Void, Void>
    {

        private FetchRequest request;
        /**
         * Set when the download fails; stays null on success and when the response has no entity.
         */
        private Exception exception = null;
        /**
         * Decoded image, also filled from a cache hit in doInBackground.
         */
        private Bitmap bitmap = null;

        /**
         * Cache given at fetch time; reads and writes lock on it because the task runs on a worker
         * thread.
         */
        private UrlImageCache cache;

        public FetchTask(FetchRequest request, UrlImageCache cache) {
            this.request = request;
            this.cache = cache;
        }

        @Override
        protected Void doInBackground(HttpParams... params) {
            // Second, full cache lookup off the UI thread; a hit skips the network entirely.
            if (cache != null) {
                synchronized (cache) {
                    bitmap = cache.get(request.url);
                }
            }

            if (bitmap != null) {
                return null;
            }

            // Each task builds its own client and shuts down its connection manager in the outer
            // finally; params[0] is the httpParams passed to execute, possibly null.
            HttpClient client = HttpClientFactory.createClient(true, params[0]);

            final HttpGet method = new HttpGet(request.url);
            // The cookie, when given, is sent verbatim as the cookie header.
            if (request.cookie != null) {
                method.setHeader("cookie", request.cookie);
            }

            try {
                HttpResponse response = client.execute(method);
                int code = response.getStatusLine().getStatusCode();
                // Any status other than 200 fails the fetch without reading the body.
                if (code != HttpStatus.SC_OK) {
                    exception = new HttpException("Http error: " + code);
                    return null;
                }

                final HttpEntity entity = response.getEntity();

                // A 200 with no body leaves both bitmap and exception null, which deliver reports
                // as onFetchError with a null exception.
                if (entity == null)
                    return null;

                InputStream stream = null;
                try {
                    stream = entity.getContent();
                    // Decoding reads through SkipInputStream so any skip the decoder asks for is
                    // carried out in full on the network stream.
                    bitmap = BitmapFactory.decodeStream(new SkipInputStream(stream));
                    if (cache != null) {
                        synchronized (cache) {
                            cache.put(request.url, bitmap);
                        }
                    }
                } finally {
                    // The stream is closed and the entity consumed even when decoding throws; an
                    // IOException from either is caught below like one from the request.
                    if (stream != null) {
                        stream.close();
                    }
                    entity.consumeContent();
                }
            } catch (IOException e) {
                // Aborting the request frees its connection before the client is shut down.
                method.abort();
                exception = e;
                return null;
            } catch (IllegalStateException e) {
                method.abort();
                exception = e;
                return null;
            } catch (Exception e) {
                // Any other failure is recorded the same way, so the waiters get onFetchError
                // instead of an exception escaping the worker.
                method.abort();
                exception = e;
                return null;
            } finally {
                // release the connection
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
            }

            // The outcome travels in the fields, so the Void result is always null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so finishTask touches the maps on the same
            // thread as fetch and cancel when those are called from the UI.
            finishTask(this);
        }
    }

}
