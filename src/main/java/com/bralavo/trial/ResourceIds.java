package com.bralavo.trial;

import com.bralavo.R;

/**
 * Names of the library's resources and attrs, resolved through DisplayUtils.
 */
public class ResourceIds {

    public static class AttrIds {
        public static final String primaryColor = "primaryColor";
        public static final String secondaryColor = "secondaryColor";
        public static final String strokeWidth = "strokeWidth";
        public static final String enabled = "enabled";
        public static final String color = "color";
        public static final String drawable = "drawable";
        public static final String resource = "resource";
        public static final String colorMode = "colorMode";
        public static final String stateColors = "stateColors";
        public static final String scale = "scale";
        public static final String rowCount = "rowCount";
        public static final String columnCount = "columnCount";
        public static final String itemLayout = "itemLayout";
        public static final String shadowEnabled = "shadowEnabled";
        public static final String rippleEnabled = "rippleEnabled";
        public static final String gravity = "gravity";
        public static final String highlightColor = "highlightColor";
        public static final String LAYOUT_WIDTH = "layoutWidth";
        public static final String BACKGROUND_COLOR = "backgroundColor";
        public static final String SEPARATOR_COLOR = "separatorColor";
        public static final String HANDLE_DRAWABLE = "handleDrawable";
        public static final String SHADOW_ENABLED = shadowEnabled;
        public static final String ICON_RESOURCE = "iconResource";
        public static final String TEXT_RESOURCE = "textResource";
        public static final String GRAVITY_LEVEL = "gravityLevel";
        public static final String HIGHLIGHT_COLOR = highlightColor;
        public static final String ANIMATION_ENABLED = "animationEnabled";
        public static final String textSize = "textSize";
    }

    public static class Anim {
        public static final String TRACK = "track";
    }

    public static class Style {
        public static final int growFromLeftNear = R.style.growFromLeftNear;
        public static final int growFromCenterNear = R.style.growFromCenterNear;
        public static final int growFromRightNear = R.style.growFromRightNear;
        public static final int growFromLeftFar = R.style.growFromLeftFar;
        public static final int growFromCenterFar = R.style.growFromCenterFar;
        public static final int growFromRightFar = R.style.growFromRightFar;
        public static final int fade = R.style.fade;
        public static final int animGrowFromLeft = R.style.animGrowFromLeft;
        public static final int animGrowFromCenter = R.style.animGrowFromCenter;
        public static final int animGrowFromRight = R.style.animGrowFromRight;
        public static final int animShrinkToLeft = R.style.animShrinkToLeft;
        public static final int animShrinkToCenter = R.style.animShrinkToCenter;
        public static final int animShrinkToRight = R.style.animShrinkToRight;
        public static final int animFade = R.style.animFade;
        public static final int wheelSpinnerStyle = R.style.wheelSpinnerStyle;
        public static final int calloutStyle = R.style.calloutStyle;
    }

    public static class DrawableIds {
        public static final int calloutBase = R.drawable.callout_base;
        public static final int calloutLeftArrow = R.drawable.callout_left_arrow;
        public static final int calloutTopArrow = R.drawable.callout_top_arrow;
        public static final int calloutRightArrow = R.drawable.callout_right_arrow;
        public static final int calloutBottomArrow = R.drawable.callout_bottom_arrow;
        public static final String tabStripIndicator = "tab_strip_indicator";
        public static final String pullDownArrow = "pull_down_arrow";
        public static final String pullUpArrow = "pull_up_arrow";
    }

    public static class Id {
        public static final String CONTAINER = "container";
        public static final String DRAWER = "drawer";
        public static final String CONTENT_CONTAINER = "content_container";
        public static final String DRAWER_CONTAINER = "drawer_container";
        public static final String amPmWheel = "am_pm_wheel";
        public static final String ampmSpinner = "ampm_spinner";
        public static final String arrowDownId = "arrow_down";
        public static final String arrowUpId = "arrow_up";
        public static final String bodyId = "body";
        public static final String colorBox = "color_box";
        public static final String contentId = "content";
        public static final String dateLabel = "date_label";
        public static final String datePickerDay = "date_picker_day";
        public static final String datePickerMonth = "date_picker_month";
        public static final String datePickerYear = "date_picker_year";
        public static final String dateSpinner = "date_spinner";
        public static final String headerId = "header";
        public static final String hourSpinner = "hour_spinner";
        public static final String hourWheel = "hour_wheel";
        public static final String icon = "icon";
        public static final String indicator = "indicator";
        public static final String logo = "logo";
        public static final String minuteSpinner = "minute_spinner";
        public static final String minuteWheel = "minute_wheel";
        public static final String overlay = "overlay";
        public static final String pageGap = "page_gap";
        public static final String pager = "pager";
        public static final String tabStrip = "tab_strip";
        public static final String text = "text";
        public static final String tipsStub = "tips_stub";
        public static final String title = "title";
        public static final String weekdayLabel = "weekday_label";
        public static final String progress = "progress";
        public static final String arrow = "arrow";
    }

    public static class Layout {
        public static final String DROP_DOWN_MENU = "drop_down_menu";
        public static final String DROP_DOWN_MENU_ITEM = "drop_down_menu_item";
        public static final String PATH_MENU_ITEM = "path_menu_item";
        public static final String QUICK_ACTION_BAR = "quick_action_bar";
        public static final String QUICK_ACTION_BAR_ITEM = "quick_action_bar_item";
        public static final String QUICK_ACTION_GRID = "quick_action_grid";
        public static final String QUICK_ACTION_GRID_ITEM = "quick_action_grid_item";
        public static final String QUICK_ACTION_LIST = "quick_action_list";
        public static final String QUICK_ACTION_LIST_ITEM = "quick_action_list_item";
        public static final String PULL_LOADING = "pull_loading";
        public static final String dashboardItem = "dashboard_item";
        public static final String actionLayout = "action_layout";
        public static final String appBarButton = "app_bar_button";
        public static final String appBarProgress = "app_bar_progress";
        public static final String appBarTitle = "app_bar_title";
        public static final String colorPickerPanel = "color_picker_panel";
        public static final String colorPickerPreferenceWidget = "color_picker_preference_widget";
        public static final String dateItem = "date_item";
        public static final String datePickerItem = "date_picker_item";
        public static final String leftArrow = "left_arrow";
        public static final String quickTooltip = "quick_tooltip";
        public static final String quickTooltipTips = "quick_tooltip_tips";
        public static final String rightArrow = "right_arrow";
        public static final String stubPopupLayoutA = "stub_popup_layout_a";
        public static final String stubPopupLayoutB = "stub_popup_layout_b";
        public static final String tabScroller = "tab_scroller";
        public static final String textItem = "text_item";
        public static final String timePickerItem = "time_picker_item";
        public static final String SEGMENTED_ICON_BUTTON = "segmented_icon_button";
        public static final String SEGMENTED_TEXT_BUTTON = "segmented_text_button";
    }

    public static class StringIds {
        public static final String colorPickerTitle = "color_picker_title";
        public static final String colorPickerPositive = "color_picker_positive";
        public static final String colorPickerNegative = "color_picker_negative";
        public static final String pullToRefresh = "pull_to_refresh";
        public static final String releaseToRefresh = "release_to_refresh";
        public static final String refreshLoading = "refresh_loading";
    }

}
