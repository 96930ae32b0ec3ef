package com.bralavo.widget.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;

import org.apache.http.params.HttpParams;

/**
 * Adapter whose item views show images loaded from urls. The images of an item
 * are requested through a {@link Request}, and the outcome of each download is
 * reported back through onImageReady(), onImageFail() and onWaitingForImage().
 */
public interface UrlImageAdapter extends Adapter {
  /**
   * Requests the images to load for the given item.
   * 
   * @param position
   *            The position of the item in the adapter
   * @param convertView
   *            The view of the item
   * @param request
   *            Used to request the images to download for the item
   */
  void downloadUrlImages(int position,
                         View convertView,
                         Request request);

  /**
   * imageIndex tells which of the item's images this is, matching the index given to
   * Request.download.
   */
  void onImageReady(int position, View convertView, String url, int imageIndex, Bitmap bitmap);

  void onImageFail(int position, View convertView, String url, int imageIndex, Exception e);

  void onWaitingForImage(int position, View convertView, String url, int imageIndex);

  /**
   * Handed to downloadUrlImages to queue the urls of one item. The outcome of each url comes back
   * through the callbacks above.
   */
  abstract public static interface Request {
    abstract void download(String url);

    abstract void download(String url, int imageIndex);

    abstract void setHttpParams(HttpParams httpParams);

  }

}
