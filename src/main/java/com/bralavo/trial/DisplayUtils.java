package com.bralavo.trial;

import android.content.res.Resources;

/**
 * Finds the library's resources by name in the package that BralaVoSdk.getLibraryName() gives.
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
    private static int resolveResource(int id) {
        Resources res = getResources();
        int resolved = getIdentifier(res.getResourceEntryName(id), res.getResourceTypeName(id));
        return resolved != 0 ? resolved : id;
    }

    public static int getStringById(int id) {
        return resolveResource(id);
    }

    public static int getDrawableById(int id) {
        return resolveResource(id);
    }

    static int getAttrId(String name) {
        return getIdentifier(name, "attr");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "layout");
    }
}
