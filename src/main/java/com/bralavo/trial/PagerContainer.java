package com.bralavo.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical stack of a PagerLayout and an optional PageIndicator. Children added through addView
 * become pages of the pager.
 */
class PagerContainer extends LinearLayout {

    PagerLayout pager;
    private int showMode;
    private boolean showIndicator;
    PageIndicator indicator;
    private int indicatorPosition;
    private int indicatorHeight;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
        readAttributes(context, attrs);
        createChildren(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final SizeAttrs schema = AttributeMapCache.getInstance(SizeAttrs.class);
        TypedArray a = context.obtainStyledAttributes(attrs, schema.getAttributeIds());

        // Show mode 0 hides the indicator, 2 makes it fade, and any other value keeps it shown.
        setShowMode(schema.getIndicatorMode(a));
        // Position 0 puts the indicator above the pages and 1 below. Any other value adds neither
        // child.
        indicatorPosition = schema.getIndicatorPosition(a);
        indicatorHeight = schema.getIndicatorHeight(a);

        a.recycle();
    }

    private void initOrientation() {
        setOrientation(VERTICAL);
    }

    private void setShowMode(int showMode) {
        showIndicator = true;
        switch (showMode) {
            case 0: // never shown
                showIndicator = false;
                break;
            default:
                break;
        }
        this.showMode = showMode;
    }

    private void createChildren(Context context, AttributeSet attrs) {
        PagerLayout pager = new PagerLayout(context, attrs);
        int id = DisplayUtils.getIdRes(ResourceIds.Id.pager);
        pager.setId(id);
        this.pager = pager;
        PageIndicator indicator = null;
        if (showIndicator) {
            indicator = new PageIndicator(context, attrs);
            // show mode 2 fades the indicator out
            indicator.setAutoFade(showMode == 2);
            id = DisplayUtils.getIdRes(ResourceIds.Id.indicator);
            indicator.setId(id);
            this.indicator = indicator;
            pager.addPageListener(new PagerLayout.OnPageChangeListener() {

                @Override
                public void onPageSettled(int page) {
                }

                @Override
                public void onScrolled(final int offset) {
                    final PagerLayout pager = PagerContainer.this.pager;
                    final PageIndicator indicator = PagerContainer.this.indicator;
                    // Converts pager scroll into indicator pixels using the total page width over
                    // the indicator width. Example: 3 pages of 480 px on a 240 px indicator gives
                    // 6 px per indicator pixel, so offset 960 becomes 160.
                    int totalWidth = pager.getPageWidth() * pager.getChildCount();
                    float pixelsPerIndicatorPixel = totalWidth / (float) indicator.getWidth();
                    indicator.setScrollOffset((int) (offset / pixelsPerIndicatorPixel));
                }

                @Override
                public void onPageScrolled(int page) {
                    PagerContainer.this.indicator.setCurrentPage(page);
                }
            });
        }
        switch (indicatorPosition) {
            case 0: // indicator above the pages
                if (indicator != null) {
                    // The indicator gets a fixed height with weight 0, and the pager takes the
                    // remaining space with weight 1.
                    super.addView(indicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, 0));
                }
                // super.addView is needed because this class's addView sends children into the
                // pager.
                super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                break;
            case 1: // indicator below the pages
                super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
                if (indicator != null) {
                    super.addView(indicator, -1, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, 0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each added view goes into the pager as a page. The indicator gets the new count and stays
     * GONE until there are at least two pages.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        final PagerLayout pager = this.pager;
        pager.addView(child, index, params);
        if (indicator != null) {
            int count = pager.getChildCount();
            indicator.setPageCount(count);
            indicator.setVisibility(showIndicator && count > 1 ? View.VISIBLE : View.GONE);
        }
    }

    View getPageView(int index) {
        return pager.getChildAt(index);
    }

    int getPageCount() {
        return pager.getChildCount();
    }

}
