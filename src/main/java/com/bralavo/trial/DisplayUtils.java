package com.bralavo.trial;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Display measures of the application, and the library's resources found by name in the package
 * that BralaVoSdk.getLibraryName() gives, each lookup in the resource type that it names.
 */
public class DisplayUtils {

    private static int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, BralaVoSdk.getLibraryName());
    }

    private static Resources getResources() {
        return BralaVoSdk.getApplication().getResources();
    }

    /**
     * The resource of the same type and name as id in the library's package; id itself where
     * that package has none.
     */
    public static int resolveResource(int id) {
        Resources res = getResources();
        int resolved = getIdentifier(res.getResourceEntryName(id), res.getResourceTypeName(id));
        return resolved != 0 ? resolved : id;
    }

    static int getAttrId(String name) {
        return getIdentifier(name, "attr");
    }

    public static float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * getDensity());
    }

    public static Display getDisplay() {
        WindowManager manager = (WindowManager) BralaVoSdk.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay();
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getTouchSlop() {
        return ViewConfiguration.get(BralaVoSdk.getApplication()).getScaledTouchSlop();
    }

    public static int getMaxFlingVelocity() {
        return ViewConfiguration.get(BralaVoSdk.getApplication()).getScaledMaximumFlingVelocity();
    }

    public static int getLayoutRes(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getIdRes(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringRes(String name) {
        return getIdentifier(name, "string");
    }

    public static int getAnimResource(String name) {
        return getIdentifier(name, "anim");
    }
}
