/*
 * Static entry points that initialise BralaVoSdk for an application, with an optional API key and
 * library name. Every overload ends in the three-argument register, which passes a HandlerFactory
 * built from a new PluginInfo.
 */
package com.bralavo.components;

import android.app.Application;
import android.text.TextUtils;

import com.bralavo.trial.BralaVoSdk;
import com.bralavo.trial.HandlerFactory;
import com.bralavo.trial.PluginInfo;

@SuppressWarnings("UnusedDeclaration")
public class BralaVoLib {

    /**
     * Only static methods, so instances are never made.
     */
    private BralaVoLib() { }

    /**
     * Register a new Application to the BralaVo SDK
     */
    @Deprecated
    public static void register(Application application) {
        register(application, null);
    }

    /**
     * Register a new Application to the BralaVo SDK
     */
    @Deprecated
    public static void register(Application application, String libraryName) {
        // The deprecated overloads pass a null API key.
        register(null, application, libraryName);
    }

    public static void register(String apiKey, Application application) {
        register(apiKey, application, null);
    }

    public static void register(String apiKey, Application application, String libraryName) {
        BralaVoSdk lib = BralaVoSdk.init(
                application,
                new HandlerFactory(new PluginInfo()),
                apiKey);
        // A null or empty name leaves the SDK's library name untouched; getResourcePrefix returns
        // whatever name the SDK holds.
        if (!TextUtils.isEmpty(libraryName)) {
            lib.setLibraryName(libraryName);
        }
    }

    public static String getResourcePrefix() {
        return BralaVoSdk.getLibraryName();
    }

}
