/*
 * A tooltip popup showing an optional icon above a title and a subtitle. createContentView
 * inflates the tooltip layout, fills its stub with the tips layout and caches the icon, title and
 * subtitle views. The setTips overloads then write resources or direct values into those cached
 * views. The view fields are assigned only in createContentView, so setTips relies on it having
 * run first.
 */
package com.bralavo.widget.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavo.trial.CalloutPopup;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.ResourceIds;

public class QuickTooltip extends CalloutPopup {
  /**
   * Resource ids are resolved once, when the class loads, and shared by all instances.
   */
  private static final int stubId = DisplayUtils.getIdRes(ResourceIds.Id.tipsStub);
  private static final int titleId = DisplayUtils.getIdRes(ResourceIds.Id.title);
  private static final int subtitleId = DisplayUtils.getIdRes(ResourceIds.Id.text);
  private static final int iconId = DisplayUtils.getIdRes(ResourceIds.Id.icon);
  private static final int tooltipLayoutRes = DisplayUtils.getLayoutRes(ResourceIds.Layout.quickTooltip);
  private static final int stubLayoutRes = DisplayUtils.getLayoutRes(ResourceIds.Layout.quickTooltipTips);
  private ImageView iconView;
  private TextView titleView;
  private TextView subtitleView;

  public QuickTooltip(Context context) {
    super(context);

  }

  protected ViewGroup createContentView() {
    // Inflated with no parent, so the root's own layout params are not applied here.
    ViewGroup content = (ViewGroup) inflater.inflate(tooltipLayoutRes, null);
    ViewStub tipsLayoutView = content.findViewById(stubId);
    tipsLayoutView.setLayoutResource(stubLayoutRes);
    // Inflating replaces the stub with the tips layout, so the icon, title and subtitle are looked
    // up only afterwards and may come from that layout.
    tipsLayoutView.inflate();
    iconView = content.findViewById(iconId);
    titleView = content.findViewById(titleId);
    subtitleView = content.findViewById(subtitleId);
    return content;

  }

  protected void prepareContent() {
    // empty

  }

  /**
   * Title and text are string resource ids; an icon id of 0 means no icon.
   */
  public void setTips(int tipsIconRes, int tipsTitleRes, int tipsTextRes) {
    if (tipsIconRes != 0) {
      iconView.setImageResource(tipsIconRes);
      iconView.setVisibility(View.VISIBLE);
    } else {
      // GONE rather than INVISIBLE, so a missing icon takes no space in the layout.
      iconView.setVisibility(View.GONE);

    }
    titleView.setText(tipsTitleRes);
    subtitleView.setText(tipsTextRes);

  }

  /**
   * Same as the three-argument form with icon 0, so the icon is hidden.
   */
  public void setTips(int tipsTitleRes, int tipsTextRes) {
    setTips(0, tipsTitleRes, tipsTextRes);
  }

  public void setTips(Drawable tipsIcon, CharSequence tipsTitle, CharSequence tipsText) {
    // A null drawable hides the icon, mirroring the 0 resource case above.
    if (tipsIcon != null) {
      iconView.setImageDrawable(tipsIcon);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.GONE);

    }
    titleView.setText(tipsTitle);
    subtitleView.setText(tipsText);
  }

  /**
   * Passes a null icon, so the icon view is hidden.
   */
  public void setTips(CharSequence tipsTitle, CharSequence tipsText) {
    setTips(null, tipsTitle, tipsText);

  }

}
