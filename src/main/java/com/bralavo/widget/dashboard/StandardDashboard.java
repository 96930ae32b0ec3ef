/*
 * Fills a dashboard layout with views built from action items. A caller gets an
 * ActionLayoutBuilder from beginLayout, and the finished layout comes back through onEndLayout,
 * which inflates one item view per action and adds it. Bit 2 of pendingFlags gates addView, so
 * child views get in only through addActionItem, which sets the bit right before each add.
 */
package com.bralavo.widget.dashboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralavo.interfaces.ActionInterfaces;
import com.bralavo.trial.ActionLayoutBuilder;
import com.bralavo.trial.ActionLayoutListener;
import com.bralavo.trial.DashboardLayout;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.ShadowDrawable;
import com.bralavo.trial.TintDrawableWrapper;

import java.util.List;

public class StandardDashboard  extends DashboardLayout implements ActionLayoutListener {

    /**
     * Bit flags; only bit 2, the permission to add one child, is used here: addActionItem sets it
     * and addView clears it.
     */
    private int pendingFlags;
    /**
     * Message of the exception addView throws when a child arrives without the permission bit;
     * built once when the class loads.
     */
    private static final String addViewErrorMessage = LongArrayCodec.decode(new long[]{
            -5717249191743339693L, -5605490126055122255L, 3414349127114686373L,
            -8802070193931667661L, -3247789338046779642L, -2879771603185128069L, -3793326599559322901L,
            -6159968398110564093L, -3446997025376015712L, 8807350957283855379L, 5469964356235818684L,
            -3188145398684336857L, 4307818710539604847L, 1965230236355414276L
    });

    public StandardDashboard(Context context) {
        super(context);
    }

    public StandardDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always false, so this dashboard never reports multi-page mode.
     */
    protected boolean getMultiPageMode() {
        return false;
    }

    // Children may only be added through the action layout, which sets the flag first.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!((pendingFlags & 2) == 2)) {
            throw new IllegalStateException(addViewErrorMessage);
        }
        super.addView(child, index, params);
        // Clearing the bit after each add means one set permits exactly one child, so a later
        // outside call to addView throws again.
        pendingFlags &= ~2;
    }

    private void addActionItem(final ActionInterfaces.Item.ActionItem item) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is false, so the item view gets this layout's params but is attached only
        // by the guarded addView below; itemCount is passed as the layout resource and pageGap as
        // the id of its TextView.
        final View itemView = inflater.inflate(itemCount, this, false);
        final TextView textView = itemView.findViewById(pageGap);
        Drawable iconDrawable = item.getIcon();
        // cellSpacing picks the icon treatment: 1 wraps a BitmapDrawable in a ShadowDrawable, 2
        // wraps any icon not already a TintDrawableWrapper in one tinted with textColor, and any
        // other value keeps the icon as returned.
        switch (cellSpacing) {
            case 1:
                if (iconDrawable instanceof BitmapDrawable) {
                    iconDrawable = new ShadowDrawable((BitmapDrawable) iconDrawable, textColor,
                                    cellAspect);
                }
                break;
            case 2:
                if (!(iconDrawable instanceof TintDrawableWrapper)) {
                    iconDrawable = new TintDrawableWrapper(iconDrawable, textColor);
                }
                break;
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
        textView.setText(item.getTitle());
        final View.OnClickListener listener = item.getListenerAsOnClickListener();
        if (listener != null) {
            itemView.setOnClickListener(listener);
        }
        // addView(View) ends up in the three-argument override above, which would throw unless
        // this bit is set first.
        pendingFlags |= 2;
        addView(itemView);
    }

    @Override
    public ActionInterfaces.Layout.ActionLayoutInterface beginLayout() {
        // The builder is handed this instance; onEndLayout below takes the finished layout and
        // adds its actions.
        return new ActionLayoutBuilder(this);
    }

    public void onEndLayout(ActionInterfaces.Layout.ActionLayoutInterface layout) {
        final List actionItemList = layout.getActions();
        final int size = actionItemList.size();
        // Items are added in list order, each as a new child; an empty list adds nothing, and an
        // element that is not an ActionItem fails the cast with ClassCastException.
        for (int i = 0; i < size; i++) {
            addActionItem((ActionInterfaces.Item.ActionItem) actionItemList.get(i));
        }
    }
}
