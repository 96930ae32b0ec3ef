/*
 * Hosts a horizontal row of SegmentedButton children built from a list of ActionItems, and lets at
 * most one be checked at a time, like a radio group. Buttons are created only through
 * inflateButton: it sets an inflating flag, and addView refuses any child added without that flag.
 * onEndLayout turns each item into a text or icon button, using the item's hashCode as both the
 * view id and the key in actionItems. checkedId links the views, the map and the checked-change
 * listener. Internal re-checking runs with suppressCallbacks set, so per-button events are not fed
 * back into the selection logic.
 */
package com.bralavo.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavo.interfaces.ActionInterfaces.Item.ActionItem;
import com.bralavo.interfaces.ActionInterfaces.Layout.ActionLayoutInterface;
import com.bralavo.trial.Action;
import com.bralavo.trial.ActionLayoutBuilder;
import com.bralavo.trial.ActionLayoutListener;
import com.bralavo.trial.AttributeMapCache;
import com.bralavo.trial.ColorAttrs;
import com.bralavo.trial.DisplayUtils;
import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.LongArrayCodec;
import com.bralavo.trial.ResourceIds;
import com.bralavo.trial.TintDrawableWrapper;

import java.security.InvalidParameterException;
import java.util.List;

public class SegmentedButtonGroup extends LinearLayout implements ActionLayoutListener {
    /**
     * Fetched once per instance; perform() is called on every accepted addView.
     */
    private final Action trial=BralaVoSdk.getSettings();

    /**
     * Built from the application context, not the constructor's, so inflated buttons do not pick
     * up the caller's Activity theme.
     */
    private final LayoutInflater inflater;
    /**
     * Keyed by ActionItem.hashCode(), the same value used as the button's view id; an item whose
     * hash equals an earlier one's replaces it.
     */
    private final SparseArray<ActionItem> actionItems = new SparseArray<ActionItem>();

    /**
     * Id (item hash) of the checked button; -1 means nothing is checked.
     */
    private int checkedId = -1;
    /**
     * Only bit 1 (value 2) is used: inflateButton sets it and addView clears it after attaching
     * the child.
     */
    private int inflatingFlags;
    /**
     * While true, CheckedChangeHandler ignores button events, so toggling buttons from code does
     * not re-enter the selection logic.
     */
    private boolean suppressCallbacks = false;
    /**
     * When true, an item's action listener also fires when its button is unchecked, not only when
     * it is checked.
     */
    private boolean callbackOnUncheck = false;

    //Attribute values
    private ColorStateList colorStates;
    /**
     * 0 means text and/or icon, 1 means text only, 2 means icon only; onEndLayout creates no
     * button for any other value.
     */
    private int contentMode;
    private int firstBackground;
    private int lastBackground;
    private int middleBackground;
    private int singleBackground;

    /**
     * Layout ids are resolved once, when the class loads, and are shared by all instances.
     */
    private static final int textButtonLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.SEGMENTED_TEXT_BUTTON);
    private static final int iconButtonLayoutId = DisplayUtils.getLayoutRes(ResourceIds.Layout.SEGMENTED_ICON_BUTTON);
    /**
     * Scratch rectangle shared by all instances, used by applyBackgrounds to hold a child's
     * padding while its background is replaced.
     */
    private static final Rect paddingRect = new Rect();

    private CheckedChangeHandler buttonCheckListener;
    private HierarchyChangeHandler hierarchyListener;
    private OnCheckedChangeListener checkedListener;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    /**
     * initListeners runs before readAttributes and before any child can be added, so every button
     * added later is wired to the group's handler.
     */
    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(BralaVoSdk.getApplication());
        setOrientation(HORIZONTAL);
        initListeners();
        readAttributes(context, attrs);
    }

    private void initListeners() {
        buttonCheckListener = new CheckedChangeHandler();
        hierarchyListener = new HierarchyChangeHandler();
        // Don't replace with setOnHierarchyChangeListener. We're handling that
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Stores the caller's listener inside HierarchyChangeHandler instead of replacing it, so the
     * group keeps wiring buttons and still forwards every event.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // our handler pass all events to this listener through it's own handler
        hierarchyListener.listener = listener;
    }

    /**
     * Reads colors, content mode and the four position backgrounds from the styled attributes; the
     * TypedArray is recycled once all values are read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        ColorAttrs colorAttrs = AttributeMapCache.getInstance(ColorAttrs.class);
        TypedArray a = context.obtainStyledAttributes(attrs, colorAttrs.getAttributeIds());
        setColorStates(colorAttrs.getStateColors(a));
        contentMode = colorAttrs.getContentMode(a);
        firstBackground = colorAttrs.getFirstBackground(a);
        middleBackground = colorAttrs.getMiddleBackground(a);
        lastBackground = colorAttrs.getLastBackground(a);
        singleBackground = colorAttrs.getSingleBackground(a);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A button that reached addView already checked set checkedId; its checked state is
        // applied again quietly, and only then is the checked listener told once.
        if (checkedId!=-1) {
            suppressCallbacks = true;
            setButtonChecked(checkedId, true);
            suppressCallbacks = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children are accepted only while inflateButton's flag is set; any other add throws.
        if (((inflatingFlags & 2) == 2)) {
            trial.perform();
            if (child instanceof SegmentedButton) {
                SegmentedButton button = (SegmentedButton) child;
                // A new checked child takes over: the previously checked button is unchecked
                // without callbacks, then the new id becomes checkedId and the listener is
                // notified.
                if (button.isChecked()) {
                    suppressCallbacks = true;
                    if (checkedId != -1) {
                        setButtonChecked(checkedId, false);
                    }
                    suppressCallbacks = false;
                    setCheckedId(button.getId());
                }
            }
            super.addView(child, index, params);
            // Clearing the flag here lets each inflateButton call add exactly one child.
            inflatingFlags &= ~(1 << 1);
        } else {
            throw new UnsupportedOperationException(addViewErrorMessage);
        }
    }

    private SegmentedButton inflateButton(int resourceId) {
        inflatingFlags |= 1 << 1;
        // inflate(resourceId, this) attaches the new button to this group and returns the group
        // itself, so the button is read back as the last child.
        return (SegmentedButton) ((SegmentedButtonGroup) inflater.inflate(resourceId, this)).getChildAt(getChildCount() - 1);
    }

    /**
     * Children whose background is already a TintDrawableWrapper are retinted in place; any other
     * non-null background is wrapped; children without a background are left alone.
     */
    public void setColorStates(ColorStateList colorStates) {
        this.colorStates = colorStates;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            Drawable bg = child.getBackground();
            if (bg != null) {
                if (bg instanceof TintDrawableWrapper) {
                    ((TintDrawableWrapper) bg).updateTint(colorStates);
                } else {
                    child.setBackgroundDrawable(new TintDrawableWrapper(bg, colorStates));
                }
            }
        }
        invalidate();
    }

    @Override
    public ActionLayoutInterface beginLayout() {
        actionItems.clear();
        removeAllViews();
        checkedId = -1;
        return new ActionLayoutBuilder(this);
    }

    /**
     * Builds one button per item in list order. In mode 0 an item with a title gets the text
     * layout, and one with only an icon gets the icon layout; e.g. title "" plus an icon gives an
     * icon button. A mode that requires a missing title or icon throws InvalidParameterException.
     */
    public void onEndLayout(ActionLayoutInterface actions) {
        SegmentedButton button;
        List<ActionItem> items = actions.getActions();
        String title;
        Drawable icon;
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            ActionItem item = items.get(i);
            button = null;
            title = item.getTitle();
            icon = item.getIcon();
            switch (contentMode) {
                case 0:
                    // text and/or icon
                    if (TextUtils.isEmpty(title) && icon == null) {
                        throw new InvalidParameterException(titleAndIconRequiredMessage);
                    }
                    if (TextUtils.isEmpty(title)) {
                        button = inflateButton(iconButtonLayoutId);
                    } else {
                        button = inflateButton(textButtonLayoutId);
                    }
                    button.setText(title);
                    button.setButtonDrawable(icon);
                    break;
                case 1:
                    // text only
                    if (TextUtils.isEmpty(title)) {
                        throw new InvalidParameterException(titleRequiredMessage);
                    }
                    button = inflateButton(textButtonLayoutId);
                    button.setText(title);
                    button.setButtonDrawable(null);
                    break;
                case 2:
                    // icon only
                    if (icon == null) {
                        throw new InvalidParameterException(iconRequiredMessage);
                    }
                    button = inflateButton(iconButtonLayoutId);
                    button.setText(null);
                    button.setButtonDrawable(icon);
                    break;
            }
            // The item is stored even when no button was made (an unknown contentMode), so it is
            // in the map without a view.
            final int hash = item.hashCode();
            actionItems.put(hash, item);
            if (button != null) {
                button.setId(hash);
                // This per-item listener is separate from the group's widget listener set in
                // HierarchyChangeHandler; it looks the item up again through the button id when
                // the event arrives.
                if (item.getOnActionListener() != null) {
                    button.setOnCheckedChangeListener(new SegmentedButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SegmentedButton button, boolean isChecked) {
                            if (callbackOnUncheck || isChecked) {
                                ActionItem item = getActionItemForButton(button);
                                if (item != null && item.getOnActionListener() != null) {
                                    item.getOnActionListener().onAction(button, item);
                                }
                            }
                        }
                    });
                }
            }
        }
        // Passing true keeps each button's layout padding and adds the new background's padding to
        // it.
        applyBackgrounds(true);
    }

    public void setShouldCallbackOnUncheck(boolean callbackWhenUnchecking) {
        callbackOnUncheck = callbackWhenUnchecking;
    }

    /**
     * Convenience method allows an easy way to specify first, middle, last and only (single)
     * button backgrounds.
     */
    public void setButtonBackgroundResources(int first, int middle, int last, int single) {
        firstBackground = first;
        middleBackground = middle;
        lastBackground = last;
        singleBackground = single;
        applyBackgrounds(false);
    }

    /**
     * Chooses a background by position: with 3 children, index 0 gets first, 1 gets middle and 2
     * gets last; with 2 children only first and last are used; a lone child gets single, with no
     * padding adjustment.
     */
    private void applyBackgrounds(boolean applyInternalPadding) {
        int backgroundResId;
        final int childCount = super.getChildCount();
        Rect padding = paddingRect;
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                if (i == 0) {
                    backgroundResId = firstBackground;
                } else if (i == childCount - 1) {
                    backgroundResId = lastBackground;
                } else {
                    backgroundResId = middleBackground;
                }
                View child = super.getChildAt(i);
                if (applyInternalPadding) {
                    // The padding is captured before setBackgroundDrawable, which can replace the
                    // view's padding with the drawable's own; it is then added back on top of the
                    // new padding.
                    padding.set(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
                }
                child.setBackgroundDrawable(new TintDrawableWrapper(getResources().getDrawable(backgroundResId), colorStates));
                if (applyInternalPadding) {
                    child.setPadding(child.getPaddingLeft() + padding.left, child.getPaddingTop() + padding.top, child.getPaddingRight() + padding.right, child.getPaddingBottom() + padding.bottom);
                }
            }
        } else if (childCount == 1) {
            super.getChildAt(0).setBackgroundDrawable(new TintDrawableWrapper(getResources().getDrawable(singleBackground), colorStates));
        }
    }

    /**
     * Returns the button for the action by looking up the view whose id is the action's hash; null
     * for a null action or one with no button.
     */
    public View getActionView(ActionItem action) {
        return action == null ? null : findViewById(action.hashCode());
    }

    ActionItem getActionItemForButton(SegmentedButton button) {
        return button == null ? null : actionItems.get(button.getId());
    }

    /**
     * Sets the state of the passed ActionItem to be checked.
     */
    public void check(ActionItem action) {
        // A null action maps to -1, which clears the selection; re-checking the already-checked
        // action returns early, so the listener is not called again.
        int newId = action == null ? -1 : action.hashCode();
        if (newId != -1 && newId == checkedId) return;
        suppressCallbacks = true;
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }
        if (newId != -1) {
            setButtonChecked(newId, true);
        }
        suppressCallbacks = false;
        // The listener is told only after both buttons have been updated with callbacks
        // suppressed.
        setCheckedAction(action);
    }

    private void setCheckedId(int id) {
        // An id with no entry, such as -1, yields null, which setCheckedAction turns back into -1
        // and passes to the listener.
        setCheckedAction(actionItems.get(id));
    }

    private void setCheckedAction(ActionItem action) {
        checkedId = (action == null) ? -1 : action.hashCode();
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, action);
        }
    }

    private void setButtonChecked(int id, boolean isChecked) {
        // The lookup goes by view id, so it finds only a button whose id equals the hash stored in
        // checkedId.
        View button = findViewById(id);
        if (button != null && button instanceof SegmentedButton) {
            ((SegmentedButton) button).setChecked(isChecked);
        }
    }

    public ActionItem getCheckedSegmentedButtonAction() {
        // Returns null when nothing is checked or checkedId has no matching item.
        return actionItems.get(checkedId);
    }

    public void clearCheck() {
        check(null);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams count as valid, so the framework converts other params
        // through generateLayoutParams.
        return p instanceof SegmentedButtonGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(SegmentedButtonGroup group, ActionItem item);
    }

    /**
     * Turns single button events into group selection. An uncheck from any button other than the
     * current one is ignored. Checking B while A is current unchecks A quietly and makes B
     * current; unchecking the current button clears the selection to -1.
     */
    class CheckedChangeHandler implements SegmentedButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(SegmentedButton button, boolean isChecked) {
            if (suppressCallbacks || (!isChecked && button.getId() != checkedId)) return;
            suppressCallbacks = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCallbacks = false;
            final int id = button.getId();
            setCheckedId(isChecked ? id : -1);
        }
    }

    class HierarchyChangeHandler implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener listener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Buttons without an id get their own hashCode as id so that findViewById and
            // checkedId can address them.
            if (parent == SegmentedButtonGroup.this && child instanceof SegmentedButton) {
                if (child.getId() == View.NO_ID) {
                    child.setId(child.hashCode());
                }
                ((SegmentedButton) child).setOnCheckedChangeWidgetListener(buttonCheckListener);
            }
            if (listener != null) {
                listener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaches the group handler so a removed button no longer changes the selection.
            if (parent == SegmentedButtonGroup.this && child instanceof SegmentedButton) {
                ((SegmentedButton) child).setOnCheckedChangeWidgetListener(null);
            }
            if (listener != null) {
                listener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Extends LinearLayout.LayoutParams so that a width or height missing from XML falls back to
     * wrap_content instead of being required.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        // A missing width or height falls back to wrap_content
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttribute, int heightAttribute) {
            if (a.hasValue(widthAttribute)) {
                width = a.getLayoutDimension(widthAttribute, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }
            if (a.hasValue(heightAttribute)) {
                height = a.getLayoutDimension(heightAttribute, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * Error messages for addView and the three content-mode checks in onEndLayout, each built once
     * from a long array when the class loads.
     */
    private static final String addViewErrorMessage= LongArrayCodec.decode(new long[]{339536100394135044L,-1800215475142378689L,-3210654696037733980L,8441761916379861577L,-3912700833966993589L,-8822089439812278284L,-6499803179303512750L,-5376480958382344408L,7318801696121182541L,-3057727662474336879L,6265376084577695254L,115217429852651009L,4943529178317139834L,641218215117556585L});
    private static final String iconRequiredMessage= LongArrayCodec.decode(new long[]{-5802902866718417285L,-1870733119785573229L,5279286874925326405L,1446067581850229645L,5632322717255248716L,2802259678712307657L});
    private static final String titleRequiredMessage= LongArrayCodec.decode(new long[]{4825309756629993960L,863934851395441345L,8559253622311014847L,7226126732405481542L,5690473579356306007L});
    private final static String titleAndIconRequiredMessage = LongArrayCodec.decode(new long[]{1553634598009918480L,2385993177574184034L,2798276406790315301L,1602584298013519076L,-134963780360033752L,405369253704135713L,-2872634876103126737L});

}
