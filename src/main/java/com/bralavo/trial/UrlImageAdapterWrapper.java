/*
 * Builds each row through a UrlImageAdapter, then lets the adapter add the row's image URLs to an
 * ImageLoader request and starts loading. recycleView cancels loads for one view, and clear
 * cancels every load.
 */
package com.bralavo.trial;

import android.view.View;
import android.view.ViewGroup;

import com.bralavo.widget.adapters.UrlImageAdapter;

public class UrlImageAdapterWrapper {
    private final ImageLoader loader;

    public UrlImageAdapterWrapper(final ImageLoader.ImageLoadListener listener) {
        this.loader = new ImageLoader(listener);
    }

    public View getView(final UrlImageAdapter adapter,
                        final int position,
                        final View convertView,
                        final ViewGroup parent) {
        final View view = adapter.getView(position, convertView, parent);
        // Negative positions skip image loading, but the view is still returned.
        if (position >= 0) {
            final ImageLoader.ImageRequest requests = loader.createRequest(position, view);
            adapter.downloadUrlImages(position, view, requests);
            // loadAll runs only when the adapter queued at least one image.
            if (requests.pendingCount() > 0) {
                requests.loadAll();
            }
        }
        return view;
    }

    public void recycleView(final View view) {
        loader.cancelView(view);
    }

    public void clear() {
        loader.cancelAll();
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
