package com.bralavo.trial;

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
    }

    public static class DimenIds {
        public static final String itemLayout = "dashboard_item";
    }
}
