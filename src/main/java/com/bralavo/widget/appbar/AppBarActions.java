/*
 * View types that an app bar places as its children, grouped in one non-instantiable holder. Each
 * view implements ActionView and returns itself from asView, so the bar can handle buttons, text,
 * the title, spacers, separators and the progress indicator through one type. ActionTitle pairs a
 * logo with a text view found after inflation. ActionProgress shows itself in place of another
 * overlay view: while progress is shown the overlaid view is hidden and the other way round. It
 * finds that view either by an id from its attributes or by a view set directly.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIdAttrs;
import com.bralavo.trial.ResourceIds;

/**
 * An abstraction over the holder class for all of the ActionBar's Child
 * Views.
 *
 */
public class AppBarActions {
  /**
   * Id given to an overlay view that has none, so ActionProgress can later find it by id.
   */
  private static final int generatedOverlayId = DisplayUtils.getIdRes(ResourceIds.Id.overlay);

  private AppBarActions() {
    // empty, no instances allowed

  }

  public static interface ActionView {
    View asView();

  }

  public static interface TitleView extends ActionView {
    void showText(boolean visible);

    TextView getTextView();

  }

  public static interface ProgressView extends ActionView {
    void showProgress(View overlayOwnerView, boolean show);

  }

  /**
   * Package-private marker for flexible spacer views; it adds no methods.
   */
  static interface SpringerView extends ActionView {
    // Empty interface type for spring at view level.

  }

  /**
   * Package-private marker for separator views; it adds no methods.
   */
  static interface SeparatorView extends ActionView {
    // Empty interface type for separator at view level.

  }

  public static class ActionButton extends ImageButton implements ActionView {
    public ActionButton(Context context) {
      super(context);

    }

    public ActionButton(Context context, AttributeSet attrs) {
      super(context, attrs);

    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

    }

    public View asView() {
      return this;

    }

  }

  public static class ActionTextView extends TextView implements ActionView {
    public ActionTextView(Context context) {
      super(context);

    }

    public ActionTextView(Context context, AttributeSet attrs) {
      super(context, attrs);

    }

    public ActionTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

    }

    public View asView() {
      return this;

    }

  }

  public static class ActionTitle extends LinearLayout implements TitleView {
    private static final int textViewId = DisplayUtils.getIdRes(ResourceIds.Id.title);
    private static final int logoViewId = DisplayUtils.getIdRes(ResourceIds.Id.logo);
    private TextView textView;
    private ImageView logoView;

    public ActionTitle(Context context) {
      this(context, null);

    }

    public ActionTitle(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setOrientation(HORIZONTAL);

    }

    /**
     * The children exist only once inflation finishes, so the text and logo fields stay null, and
     * the getters return null, until then.
     */
    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();
      textView = findViewById(textViewId);
      logoView = findViewById(logoViewId);

    }

    public View asView() {
      return this;

    }

    /**
     * GONE removes the logo from the horizontal row instead of leaving a gap.
     */
    public void showLogo(boolean visible) {
      logoView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public void showText(boolean visible) {
      textView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public ImageView getLogoView() {
      return logoView;

    }

    public TextView getTextView() {
      return textView;

    }

  }

  public static class ActionSpringer extends View implements SpringerView {
    public ActionSpringer(Context context) {
      super(context);

    }

    public ActionSpringer(Context context, AttributeSet attrs) {
      super(context, attrs);

    }

    public ActionSpringer(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

    }

    public View asView() {
      return this;

    }

  }

  public static class ActionSeparator extends ImageView implements SeparatorView {
    public ActionSeparator(Context context) {
      super(context);

    }

    public ActionSeparator(Context context, AttributeSet attrs) {
      super(context, attrs);

    }

    public ActionSeparator(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

    }

    public View asView() {
      return this;

    }

    /**
     * True only when the separator's drawable reports a positive width; it needs a drawable to be
     * set.
     */
    public boolean hasIntrinsicWidth() {
      return getDrawable().getIntrinsicWidth() > 0;

    }

  }

  public static class ActionProgress extends FrameLayout implements ProgressView {
    private int overlayId;
    private View overlayView;

    public ActionProgress(Context context) {
      this(context, null);

    }

    public ActionProgress(Context context, AttributeSet attrs) {
      this(context, attrs, 0);

    }

    /**
     * Starts hidden and reads the overlay view's id from its attributes; that id is resolved to a
     * view only on first use.
     */
    public ActionProgress(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setVisibility(View.GONE);
      ResourceIdAttrs ridAttrs = AttributeMapCache.getInstance(ResourceIdAttrs.class);
      TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ridAttrs.getAttributeIds());
      this.overlayId = ridAttrs.getResourceValue(styledAttrs);
      styledAttrs.recycle();
    }

    public View asView() {
      return this;

    }

    /**
     * Shows one of the two and hides the other: with show true this view becomes visible and the
     * overlay view GONE.
     */
    public void showProgress(View overlayOwnerView, boolean show) {
      setVisibility(show ? View.VISIBLE : View.GONE);
      View targetView = findOverlay(overlayOwnerView);
      if (targetView != null)
        targetView.setVisibility(!show ? View.VISIBLE : View.GONE);

    }

    /**
     * The overlay id and view are cached, and -1 means there is no overlay. A cached view is
     * returned as is. Otherwise the id is looked up under ownerView. A failed lookup sets the id
     * to -1, so later calls skip the search. For example, an id that is not under the owner
     * returns null and stores -1. With id -1 any cached view is cleared.
     */
    private View findOverlay(View ownerView) {
      int id = overlayId;
      View view = overlayView;
      if (id != -1) {
        if (view == null && ownerView != null) {
          view = ownerView.findViewById(id);
          if (view == null)
            id = -1;
        }
      } else {
        view = null;
      }
      this.overlayId = id;
      this.overlayView = view;
      return view;

    }

    /**
     * Keeps the view and its id together. A view without an id first receives the shared generated
     * overlay id; null clears both.
     */
    public void setOverlayView(View overlayedView) {
      this.overlayView = overlayedView;
      if (overlayedView != null) {
        int rid = overlayedView.getId();
        if (rid == View.NO_ID) {
          rid = AppBarActions.generatedOverlayId;
          overlayedView.setId(rid);
        }
        this.overlayId = rid;
      } else {
        this.overlayId = -1;
      }

    }

  }

}
