/*
 * An ImageView that loads an image from a URL through the shared ImageFetcher, shows a placeholder
 * while loading and an error drawable on failure, and draws through a corner mask layer.
 * setImageUrl cancels any pending request, stores both drawables and submits a new request using
 * this view's cache. The callback clears currentRequest when the fetch ends. The overridden
 * setImageDrawable and detaching from the window both cancel whatever request is still pending.
 */
package com.bralavo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralavo.cache.UrlImageCache;
import com.bralavo.trial.Action;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DimensionAttrs;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.ImageFetcher;
import com.bralavo.trial.RoundedMaskLayer;

public class UrlImageView extends ImageView {

  /**
   * Obtained once per view when it is constructed, then performed after each fetched bitmap and on
   * every draw.
   */
  private final Action action = BralaVoSdk.getSettings();

  private final RoundedMaskLayer cornerClipper = new RoundedMaskLayer();
  private UrlImageCache imageCache;
  private Drawable placeholder;
  private Drawable errorDrawable;
  /**
   * The pending fetch, or null when none is pending: setImageUrl sets it, and success, error or
   * cancelRequest clears it.
   */
  private ImageFetcher.FetchRequest currentRequest;

  private final ImageFetcher.FetchCallback loadListener =
      new ImageFetcher.FetchCallback() {
        @Override
        public void onFetched(ImageFetcher.FetchRequest request, Bitmap bitmap) {
          currentRequest = null;
          setImageBitmap(bitmap);
          action.perform();
        }
        @Override
        public void onFetchStart(ImageFetcher.FetchRequest request) {
          // The superclass's setter, so showing the placeholder does not cancel this request.
          UrlImageView.super.setImageDrawable(placeholder);
        }
        @Override
        public void onFetchError(ImageFetcher.FetchRequest request, Exception e) {
          // Cleared before the call so that the overridden setImageDrawable finds no request left
          // to cancel.
          currentRequest = null;
          setImageDrawable(errorDrawable);
        }
      };

  public UrlImageView(Context context) {
    this(context, null /* attrs */);
  }

  public UrlImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0 /* defStyle */);
  }

  public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Assigned before the attributes are read; setImageCache may replace it, and the new cache
    // affects only later setImageUrl calls, since fetch receives it at call time.
    this.imageCache = new UrlImageCache.Default();
    initAttributes(context, attrs, defStyle);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    DimensionAttrs dimens = AttributeMapCache.getInstance(DimensionAttrs.class);
    TypedArray a = context.obtainStyledAttributes(attrs, dimens.getAttributeIds());
    // A single value applies to all four corners; the TypedArray is recycled only after it has
    // been read.
    setCornerRadius(dimens.getTextSize(a));
    a.recycle();
  }

  public void setCornerRadius(float radius) {
    cornerClipper.setCornerRadius(radius);
  }

  public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
    cornerClipper.setCornerRadii(
        topLeft,
        topRight,
        bottomRight,
        bottomLeft);
  }

  public void setImageUrl(String url, int placeholderId, int errorId) {
    setImageUrl(
        url,
        getContext().getResources().getDrawable(placeholderId),
        getContext().getResources().getDrawable(errorId));
  }

  public void setImageUrl(String url, Drawable placeHolder, Drawable errorDrawable) {
    // The earlier request is cancelled before the field is overwritten, so the view never loses
    // track of a request it started.
    if (currentRequest != null) {
      ImageFetcher.getInstance().cancel(currentRequest);
    }
    this.placeholder = placeHolder;
    this.errorDrawable = errorDrawable;
    currentRequest = new ImageFetcher.FetchRequest(loadListener, url);
    ImageFetcher.getInstance().fetch(currentRequest, imageCache);
  }


  public UrlImageCache getImageCache() {
    return imageCache;
  }

  public void setImageCache(UrlImageCache imageCache) {
    this.imageCache = imageCache;
  }

  @Override public void setImageDrawable(Drawable drawable) {
    cancelRequest();
    super.setImageDrawable(drawable);
  }

  @Override protected void onDraw(Canvas c) {
    // The superclass draws onto the canvas returned by beginLayer; drawLayer runs only after that
    // drawing and the action are done.
    super.onDraw(cornerClipper.beginLayer(this, c));
    action.perform();
    cornerClipper.drawLayer(this);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    cancelRequest();
  }

  private void cancelRequest() {
    if (currentRequest != null) {
      ImageFetcher.getInstance().cancel(currentRequest);
      currentRequest = null;
    }
  }

}
