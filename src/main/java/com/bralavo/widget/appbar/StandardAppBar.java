/*
 * An app bar that rebuilds all its children from a layout description. beginLayout clears the bar
 * and returns a builder that collects leading actions, an optional title and trailing actions.
 * endLayout then hands the combined list to onEndLayout, which adds a button, a title or spacer,
 * or a progress view for each entry, with separators between them. Every child goes through
 * addChildView, which sets a flag bit that the addView override requires, so other addView calls
 * throw. Each child's id is its item's hash code, which is how getActionView finds it again.
 * Separator, title mode and icon styling come from attributes read in the constructor.
 */
package com.bralavo.widget.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;
import com.bralavo.interfaces.ActionInterfaces.Layout.AppBarLayoutInterface;
import com.bralavo.trial.ActionLayoutListener;
import com.bralavo.trial.AppBarView;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.PlaceholderAttrs;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.ShadowDrawable;
import com.bralavo.trial.TintDrawableWrapper;
import com.bralavo.widget.appbar.AppBarActions.ActionButton;
import com.bralavo.widget.appbar.AppBarActions.ActionProgress;
import com.bralavo.widget.appbar.AppBarActions.ActionSeparator;
import com.bralavo.widget.appbar.AppBarActions.ActionSpringer;
import com.bralavo.widget.appbar.AppBarActions.ActionTitle;
import com.bralavo.widget.appbar.AppBarActions.ActionView;

import java.util.ArrayList;
import java.util.List;

/**
 * A standard implementation of {@linkplain AppBarView}
 *
 * @see EnhancedColorAppBar
 */
public class StandardAppBar extends AppBarView implements ActionLayoutListener {
  /**
   * Title modes: AUTO shows whichever of logo and text are present, LOGO allows only the logo,
   * TEXT allows only the text.
   */
  public static final int TITLE_MODE_AUTO = 0;
  public static final int TITLE_MODE_LOGO = 1;
  public static final int TITLE_MODE_TEXT = 2;
  private static final int buttonLayoutRes = DisplayUtils.getLayoutRes(ResourceIds.Layout.appBarButton);
  private static final int titleLayoutRes = DisplayUtils.getLayoutRes(ResourceIds.Layout.appBarTitle);
  private static final int progressLayoutRes = DisplayUtils.getLayoutRes(ResourceIds.Layout.appBarProgress);
  /**
   * Exception messages are built once when the class loads.
   */
  private static final String addViewErrorMessage = LongArrayCodec.decode(new long[]{
      339536100394135044L, -1800215475142378689L, -3210654696037733980L, 8441761916379861577L,
      -3912700833966993589L, -8822089439812278284L, -6499803179303512750L, -5376480958382344408L,
      7318801696121182541L, -3057727662474336879L, 6265376084577695254L, 115217429852651009L,
      4943529178317139834L, 641218215117556585L
  });
  private static final String missingIconMessage = LongArrayCodec.decode(new long[]{
      -2378396758450034052L, -8567834067710762593L, 5342052095713306424L,
      2070117578301821518L, -5874231476990315226L
  });
  private static final String progressConflictMessage = LongArrayCodec.decode(new long[]{
      -3038090371354471637L, -9094684708177203523L, -1334990457057410222L,
      9013823482726306458L, -6680815292339213855L, 8360705830764521105L,
      1273690449568651875L
  });
  private static final String titleConflictMessage = LongArrayCodec.decode(new long[]{
      -8765540967913351901L, -3671267494988683954L, 233991838303449850L,
      5782480666099302322L, 7548185988017401540L, 8396268437660878344L,
      455722859541816759L
  });

  private int titleMode;
  /**
   * 2 wraps action icons in a TintDrawableWrapper, 1 wraps bitmap icons in a ShadowDrawable, and
   * any other value leaves icons as they are.
   */
  int actionStyle;
  ColorStateList iconTint;
  float iconScale;
  private Drawable separatorDrawable;
  private int separatorWidth;
  private boolean hasSeparator;
  /**
   * Bit 2 is set by addChildView and allows exactly one following addView.
   */
  private int pendingFlags;

  public StandardAppBar(Context context) {
    this(context, null);

  }

  public StandardAppBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Runs inside the constructor, so a subclass's overrides called from here run before that
    // subclass's fields are initialized.
    readAttributes(context, attrs);

  }

  private void readAttributes(Context context, AttributeSet attrs) {
    PlaceholderAttrs placeholder = AttributeMapCache.getInstance(PlaceholderAttrs.class);
    TypedArray styleAttrs = context.obtainStyledAttributes(attrs, placeholder.getAttributeIds());
    // Drawable first, then width; each setter recomputes the separator state.
    setSeparatorDrawable(placeholder.getSeparatorDrawable(styleAttrs));
    setSeparatorWidth(placeholder.getSeparatorWidth(styleAttrs));
    setTitleMode(placeholder.getTitleMode(styleAttrs));
    actionStyle = placeholder.getMode(styleAttrs);
    iconTint = placeholder.getStateColors(styleAttrs);
    iconScale = placeholder.getScale(styleAttrs);
    styleAttrs.recycle();

  }

  /**
   * ViewGroup routes addView(View) to this overload, so every add is checked. Clearing the bit
   * afterwards means the next add must again come through addChildView.
   */
  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // Children may only be added through addChildView
    if ((pendingFlags & 2) != 2)
      throw new IllegalStateException(addViewErrorMessage);
    super.addView(child, index, params);
    this.pendingFlags &= ~2;

  }

  // simply call back the builder implementation, pass this.

  @Override
  public AppBarLayoutInterface beginLayout() {
    // Clearing does not go through addView, so it needs no flag.
    removeAllViews();
    return new AppBarLayoutBuilder(this);

  }

  /**
   * Unknown values fall back to AUTO; for example, 5 is stored as TITLE_MODE_AUTO.
   */
  private void setTitleMode(int titleMode) {
    switch (titleMode) {
    case TITLE_MODE_AUTO:
    case TITLE_MODE_LOGO:
    case TITLE_MODE_TEXT:
      break;
    default:
      titleMode = TITLE_MODE_AUTO;
      break;

    }
    this.titleMode = titleMode;

  }

  void setSeparatorDrawable(Drawable separatorDrawable) {
    // The old drawable's callback is dropped so it can no longer invalidate this view.
    if (this.separatorDrawable != null) {
      this.separatorDrawable.setCallback(null);
    }
    this.separatorDrawable = separatorDrawable;
    updateSeparator();

  }

  Drawable getSeparatorDrawable() {
    return separatorDrawable;

  }

  void setSeparatorWidth(int separatorWidth) {
    this.separatorWidth = separatorWidth;
    updateSeparator();

  }

  private void updateSeparator() {
    Drawable separator = separatorDrawable;
    int width = separatorWidth;
    // A separator exists only if there is a drawable and either a positive width or a positive
    // intrinsic width. For example, width -1 with intrinsic width 3 gives a separator whose width
    // becomes WRAP_CONTENT. Width 4 with no intrinsic width gives a 4-pixel separator.
    hasSeparator = separator != null && (width > 0 || separator.getIntrinsicWidth() > 0);
    if (hasSeparator && width == -1) {
      separatorWidth = separator.getIntrinsicWidth() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
    }
    requestLayout();
    invalidate();

  }

  /**
   * Accepting the separator drawable lets its invalidation requests redraw this view.
   */
  @Override
  protected boolean verifyDrawable(Drawable who) {
    return who == separatorDrawable || super.verifyDrawable(who);

  }

  /**
   * The callback is attached only while the view is in a window and is removed again on detach
   * below.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (separatorDrawable != null) {
      separatorDrawable.setCallback(this);

    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (separatorDrawable != null) {
      separatorDrawable.setCallback(null);

    }
  }

  /**
   * Child ids are item hash codes, set when each child is created; a null item gives null.
   */
  public View getActionView(ActionItem item) {
    return item == null ? null : findViewById(item.hashCode());

  }

  public void onEndLayout(ActionLayoutInterface layout) {
    List<ActionItem> actions = layout.getActions();
    for (int i = 0, c = actions.size(); i < c; i++) {
      // A separator goes before each entry except the first and except progress entries, which add
      // their own. For example, [A, title, B] becomes A, separator, title, separator, B.
      ActionItem action = actions.get(i);
      // Add a separator, except for the first one
      // and not before a progress action, which adds its own
      if (i > 0 && !(action instanceof ProgressAction)) {
        addSeparator();
      }
      if (action instanceof TitleAction) {
        addTitleItem((TitleAction) action);
      } else if (action instanceof ProgressAction) {
        addProgressItem((ProgressAction) action);
      } else {
        createActionButton(action);

      }
    }
  }

  /**
   * A non-null wrapped item gets a separator and a button. The progress view then overlays that
   * button, so showing progress hides the button. Without an item only the progress view is added,
   * with no separator before it.
   */
  private void addProgressItem(ProgressAction appBarItem) {
    ActionView itemButton = null;
    ActionItem item = appBarItem.item;
    if (item != null) {
      addSeparator();
      itemButton = createActionButton(item);
    }
    // Inflated without attaching, so the progress view is added only through addChildView.
    ActionProgress progressView = (ActionProgress) inflater.inflate(progressLayoutRes, this, false);
    if (itemButton != null) {
      progressView.setOverlayView(itemButton.asView());

    }
    addChildView(progressView);

  }

  private void addTitleItem(TitleAction appBarItem) {
    ActionItem item = appBarItem.item;
    // A title entry wrapping a null item adds nothing.
    if (item == null)
      return;
    Drawable iconRef = item.getIcon();
    String textRef = item.getTitle();
    View.OnClickListener listener = item.getListenerAsOnClickListener();
    View fillerView = null;
    // For example, in TEXT mode an item with an icon but an empty title shows neither, so a
    // weight-1 spacer fills the remaining width instead.
    boolean showLogo = iconRef != null && (titleMode == TITLE_MODE_AUTO || titleMode == TITLE_MODE_LOGO);
    boolean showText = !TextUtils.isEmpty(textRef) && (titleMode == TITLE_MODE_AUTO || titleMode == TITLE_MODE_TEXT);
    if (!showLogo && !showText) {
      ActionSpringer spring = new ActionSpringer(getContext());
      spring.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
      fillerView = spring;
    } else {
      ActionTitle title = (ActionTitle) inflater.inflate(titleLayoutRes, this, false);
      title.showLogo(showLogo);
      if (showLogo) {
        title.getLogoView().setImageDrawable(iconRef);

      }
      title.showText(showText);
      if (showText) {
        title.getTextView().setText(textRef);

      }
      fillerView = title;

    }
    if (listener != null) {
      fillerView.setOnClickListener(listener);

    }
    // The spacer gets the item's id too, so getActionView also finds it.
    fillerView.setId(item.hashCode());
    addChildView(fillerView);

  }

  /**
   * A null item adds nothing and returns null. An item without an icon throws, since every button
   * needs one.
   */
  private ActionView createActionButton(ActionItem appBarItem) {
    if (appBarItem == null)
      return null;
    Drawable iconRef = appBarItem.getIcon();
    View.OnClickListener actionClickListener;
    if (iconRef == null) {
      throw new IllegalStateException(missingIconMessage);
    }
    // Check/modify the drawable for color/shadow before adding.
    switch (actionStyle) {
    case 2:
      // An icon that is already tinted is not wrapped a second time.
      if (!(iconRef instanceof TintDrawableWrapper)) {
        iconRef = new TintDrawableWrapper(iconRef, iconTint);
      }
      break;
    case 1:
      // Only bitmap icons get a shadow; other drawables pass through unchanged.
      if (iconRef instanceof BitmapDrawable) {
        iconRef = new ShadowDrawable((BitmapDrawable) iconRef, iconTint, iconScale);
      }
      break;
    default:
      break;
    }
    actionClickListener = appBarItem.getListenerAsOnClickListener();
    ActionButton actionButton = (ActionButton) inflater.inflate(buttonLayoutRes, this, false);
    actionButton.setImageDrawable(iconRef);
    if (actionClickListener != null) {
      actionButton.setOnClickListener(actionClickListener);

    }
    actionButton.setId(appBarItem.hashCode());
    addChildView(actionButton);
    return actionButton;

  }

  /**
   * Does nothing when no separator is configured. Each separator view shares the same drawable
   * instance, so retinting that drawable affects all of them.
   */
  private void addSeparator() {
    if (hasSeparator) {
      ActionSeparator separatorView = new ActionSeparator(getContext());
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(separatorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
      separatorView.setImageDrawable(separatorDrawable);
      separatorView.setLayoutParams(layoutParams);
      addChildView(separatorView);

    }
  }

  /**
   * The flag must be set before addView, whose override checks it and then clears it.
   */
  private void addChildView(View actionView) {
    this.pendingFlags |= 2;
    addView(actionView);

  }

  /**
   * Wraps an item to mark its role in the layout; the real item is kept in item and may be null.
   */
  static class ActionWrapper extends ActionItem {
    ActionItem item;

    ActionWrapper(ActionItem action) {
      this.item = action;

    }

  }

  static final class TitleAction extends ActionWrapper {
    TitleAction(ActionItem action) {
      super(action);

    }

  }

  static final class ProgressAction extends ActionWrapper {
    ProgressAction(ActionItem action) {
      super(action);

    }

  }

  /**
   * Collects one layout pass and allows at most one title and one progress entry. Leading and
   * trailing entries keep the order they were added in.
   */
  static final class AppBarLayoutBuilder implements AppBarLayoutInterface {
    private final ArrayList<ActionItem> leadingActions = new ArrayList<ActionItem>();
    private final ArrayList<ActionItem> trailingActions = new ArrayList<ActionItem>();
    private final StandardAppBar owner;
    private ArrayList<ActionItem> combinedActions;
    private ProgressAction progressItem;
    private TitleAction titleItem;

    AppBarLayoutBuilder(StandardAppBar owner) {
      this.owner = owner;
    }

    /**
     * Any second call throws, even if the first action was null, because the wrapper itself is
     * non-null.
     */
    public AppBarLayoutBuilder assignTitleAction(ActionItem action) {
      if (titleItem != null)
        throw new IllegalStateException(titleConflictMessage);
      titleItem = new TitleAction(action);
      return this;

    }

    public AppBarLayoutBuilder appendAction(ActionItem action) {
      return insertAction(action, false);

    }

    public AppBarLayoutBuilder insertAction(ActionItem action, boolean start) {
      if (start) {
        leadingActions.add(action);
      } else {
        trailingActions.add(action);

      }
      return this;

    }

    public AppBarLayoutBuilder assignProgressAction(ActionItem action) {
      return insertProgressAction(action, false);

    }

    /**
     * Unlike the title, the progress entry is placed in the leading or trailing list, so its
     * position follows the order of calls.
     */
    public AppBarLayoutBuilder insertProgressAction(ActionItem action, boolean start) {
      if (progressItem != null)
        throw new IllegalStateException(progressConflictMessage);
      ProgressAction progressItem = new ProgressAction(action);
      this.progressItem = progressItem;
      if (start) {
        leadingActions.add(progressItem);
      } else {
        trailingActions.add(progressItem);

      }
      return this;

    }

    /**
     * Builds the final order: leading entries, then the title, then trailing entries. For example,
     * insertAction(a, true), insertAction(b, true), appendAction(c) and a title t give [a, b, t,
     * c]. The bar then creates its children from that list.
     */
    public void endLayout() {
      ArrayList<ActionItem> combinedActions = new ArrayList<ActionItem>();
      final ArrayList<ActionItem> leadingActions = this.leadingActions;
      final ArrayList<ActionItem> trailingActions = this.trailingActions;
      for (int i = 0, c = leadingActions.size(); i < c; i++)
        combinedActions.add(leadingActions.get(i));
      if (titleItem != null)
        combinedActions.add(titleItem);
      for (int i = 0, c = trailingActions.size(); i < c; i++)
        combinedActions.add(trailingActions.get(i));
      this.combinedActions = combinedActions;
      owner.onEndLayout(this);

    }

    /**
     * Null until endLayout has run.
     */
    public List<ActionItem> getActions() {
      return combinedActions;

    }

    /**
     * The interface methods below simply forward to the builder methods above.
     */
    public AppBarLayoutInterface addAction(ActionItem action, boolean start) {
      return insertAction(action, start);

    }

    public AppBarLayoutInterface setProgressAction(ActionItem action, boolean start) {
      return insertProgressAction(action, start);

    }

    public AppBarLayoutInterface setProgressAction(ActionItem action) {
      return assignProgressAction(action);

    }

    public AppBarLayoutInterface setTitleAction(ActionItem action) {
      return assignTitleAction(action);

    }

    public ActionLayoutInterface addAction(ActionItem action) {
      return appendAction(action);

    }

  }

}
