/*
 * Collects image downloads for one view at a time, sends them to the shared ImageFetcher with this
 * loader's cache, and relays the fetcher's callbacks to an ImageLoadListener with the view's
 * request id and the image index. Callers take the reusable ImageRequest from createRequest, queue
 * urls on it with download, optionally set HTTP params, and call loadAll, which submits each
 * queued request and resets the builder. viewRequests records outstanding requests per view so
 * cancelView and cancelAll can withdraw them, and each result removes its request from it.
 */
package com.bralavo.trial;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.trial.ImageFetcher.FetchCallback;
import com.bralavo.trial.ImageFetcher.FetchRequest;
import com.bralavo.widget.adapters.UrlImageAdapter;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.http.params.HttpParams;

public class ImageLoader implements FetchCallback {
    /**
     * One builder is shared by every createRequest call, so batches must be built and loaded one
     * at a time.
     */
    private final ImageRequest request = new ImageRequest();
    // Weak keys, so the map keeps no view alive once its requests finished, failed or were
    // cancelled.
    private final Map<View, Set<ViewImageRequest>> viewRequests =
        new WeakHashMap<View, Set<ViewImageRequest>>();

    /**
     * position is the requestId given to createRequest and imageIndex is the id given to download.
     */
    public interface ImageLoadListener{
        void onImageLoaded(int position, View view, String url, int imageIndex, Bitmap bitmap);

        void onImageError(int position, View view, String url, int imageIndex, Exception e);

        void onImageLoading(int position, View view, String url, int imageIndex);
    }

    /**
     * Fetch request tied to a view through a weak reference; requestId is reported to the listener
     * as the position.
     */
    static class ViewImageRequest extends FetchRequest{
        private final int requestId;
        private final WeakReference<View> viewRef;

        public ViewImageRequest(FetchCallback callback, int requestId,
                                WeakReference<View> viewRef, String url, int index, String cookie)
        {
            super(callback, url, index, cookie);
            this.requestId = requestId;
            this.viewRef = viewRef;
        }
    }

    /**
     * A null listener makes submit drop every request and every callback return early.
     */
    private final ImageLoadListener listener;
    private UrlImageCache cache;

    public ImageLoader(ImageLoadListener listener){
        this.listener = listener;
        // Each loader starts with its own default cache, which setCache can replace.
        cache = new UrlImageCache.Default();
    }


    /**
     * Resets and returns the shared builder, discarding anything still queued from an earlier
     * createRequest that was not loaded.
     */
    public ImageRequest createRequest(int requestId, View view){
        request.reset(requestId, view);
        return request;
    }

    /**
     * Skips requests whose view has been collected; otherwise records the request under its view
     * and hands it to ImageFetcher.
     */
    private void submit(ViewImageRequest viewRequest, HttpParams httpParams)
    {
        //check if such view and such viewRequest exist
        final boolean invalid = viewRequest == null
            || viewRequest.viewRef == null
            || viewRequest.viewRef.get() == null
            || listener == null;
        if(invalid) {
          return;
        }

        final View view = viewRequest.viewRef.get();
        //add request to map

        Set<ViewImageRequest> requests = viewRequests.get(view);
        if(requests == null){
          requests = new HashSet<ViewImageRequest>();
          viewRequests.put(view, requests);
        }

        // Recording happens before fetch because a cache hit calls onFetched before fetch returns,
        // and onFetched removes the request from this set.
        requests.add(viewRequest);
        ImageFetcher.getInstance().fetch(viewRequest, cache, httpParams);
    }

    /** @param view the view for which to cancel image load requests */
    public void cancelView(View view){
        // Every request is taken out of the view's set; only those whose view is still reachable
        // are also cancelled in ImageFetcher, which stops a download only if no other request
        // waits on the same url.
        Set<ViewImageRequest> requests = viewRequests.get(view);
        if(requests == null || requests.size() <= 0) return;

        for (Iterator<ViewImageRequest> i = requests.iterator(); i.hasNext();) {
            ViewImageRequest request = i.next();
            if(request.viewRef != null && request.viewRef.get() != null) {
                ImageFetcher.getInstance().cancel(request);
            }
            i.remove();
        }
    }
    
    /**
     * Applies the cancelView steps to every view and then drops the view's entry, leaving
     * viewRequests empty.
     */
    public void cancelAll() {
      for (Iterator<Map.Entry<View, Set<ViewImageRequest>>> entries
        = viewRequests.entrySet().iterator();
        entries.hasNext();) 
      {
        Map.Entry<View, Set<ViewImageRequest>> entry = entries.next();
        Set<ViewImageRequest> requests = entry.getValue();
        for (Iterator<ViewImageRequest> i = requests.iterator(); i.hasNext();) {
          ViewImageRequest request = i.next();
          if(request.viewRef != null && request.viewRef.get() != null) {
            ImageFetcher.getInstance().cancel(request);
          }
          i.remove();
        }        
        entries.remove();
      }
    }

    /**
     * Affects only requests submitted afterwards; running downloads keep the cache they were
     * started with.
     */
    public void setCache(UrlImageCache cache) {
        this.cache = cache;
    }

    public UrlImageCache getCache() {
        return cache;
    }


    //*** implementation of ImageFetcher.FetchCallback

    public void onFetched(FetchRequest request, Bitmap bitmap) {
        // Only ViewImageRequests are handled; a result for a collected view is dropped without a
        // listener call.
        if(! (request instanceof ViewImageRequest) || listener == null) return;

        final ViewImageRequest viewRequest = (ViewImageRequest)request;

        //check if such view exists anymore
        boolean isAlive = viewRequest.viewRef != null && viewRequest.viewRef.get() != null;
        if(!isAlive) return;

        final View view = viewRequest.viewRef.get();
        //remove request from map
        final Set<ViewImageRequest> requests = viewRequests.get(view);
        // Removing the finished request keeps cancelView from cancelling it later.
        if(requests != null) requests.remove(viewRequest);

        listener.onImageLoaded(
            viewRequest.requestId, view, viewRequest.getUrl(),
            viewRequest.getId(), bitmap);
    }

    /**
     * Reports loading only on a cache miss, since ImageFetcher calls onFetchStart after getFast
     * fails; the request stays in the view's set.
     */
    public void onFetchStart(FetchRequest request) {
        if(! (request instanceof ViewImageRequest) || listener == null) return;

        final ViewImageRequest viewRequest = (ViewImageRequest)request;

        //check if such view exists anymore
        boolean isAlive = viewRequest.viewRef != null && viewRequest.viewRef.get() != null;
        if(!isAlive) return;

        listener.onImageLoading(viewRequest.requestId, viewRequest.viewRef.get(),
            viewRequest.getUrl(), viewRequest.getId());
    }

    /**
     * Same view check and set removal as onFetched, then reports the exception, which can be null
     * for an empty 200 response.
     */
    public void onFetchError(FetchRequest request, Exception e) {
        if(! (request instanceof ViewImageRequest) || listener == null) return;

        final ViewImageRequest viewRequest = (ViewImageRequest)request;

        //check if such view exists anymore
        boolean isAlive = viewRequest.viewRef != null && viewRequest.viewRef.get() != null;
        if(!isAlive) return;

        final View view = viewRequest.viewRef.get();
        //remove request from map
        final Set<ViewImageRequest> requests = viewRequests.get(view);
        if(requests != null) requests.remove(viewRequest);

        listener.onImageError(viewRequest.requestId, view,
            viewRequest.getUrl(), viewRequest.getId(), e);
    }


    //*** nested class ***

    public class ImageRequest implements UrlImageAdapter.Request {
        /**
         * Carries the id and view of the current batch into every request enqueued until the next
         * reset.
         */
        private int requestId;
        private WeakReference<View> viewRef;
        /**
         * Neither request class overrides equals, so downloading the same url twice queues two
         * entries.
         */
        private final Set<ViewImageRequest> pending = new HashSet<ViewImageRequest>();
        private HttpParams httpParams = null;

        ImageRequest() {
        }

        /**
         * A null view leaves viewRef null, and submit then drops every request of the batch.
         */
        void reset(int requestId, View view){
            this.requestId = requestId;
            if(view != null){
                viewRef = new WeakReference<View>(view);
            }else{viewRef = null;}
            pending.clear();
            // HttpParams apply per batch, so they must be set again after each createRequest.
            httpParams = null;
        }

        @Override
        public void download(String url) {
            download(url, 0);
        }

        @Override
        public void download(String url, int id) {
            enqueue(url, id, null);
        }

        /**
         * Can be called before or after download, since the params are read only in loadAll.
         */
        @Override
        public void setHttpParams(HttpParams httpParams) {
            this.httpParams = httpParams;
        }

        private void enqueue(String url, int id, String cookie) {
            // Empty or null urls are ignored and do not count as pending.
            if(TextUtils.isEmpty(url)) return;

            pending.add(new ViewImageRequest(ImageLoader.this, requestId, viewRef, url, id, cookie));
        }

        /**
         * Number of requests queued since the last createRequest or loadAll.
         */
        public int pendingCount(){
            return (pending != null) ? pending.size() : 0;
        }

        /**
         * Submits every queued request with the batch's params, then resets with id -1 and no
         * view, so later download calls on this builder queue requests that submit would drop.
         */
        public void loadAll(){
            if(pending != null && pending.size() > 0){
                for (ViewImageRequest request : pending) {
                    submit(request, httpParams);
                }
            }

            reset(-1, null);
        }
    }

}
