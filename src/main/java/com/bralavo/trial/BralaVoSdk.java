/*
 * Holds one static SDK instance, built by init, whose accessors serve the rest of the library. The
 * guard's result is kept as the settings action, and any IllegalAccessException from the check
 * leaves access denied.
 */
package com.bralavo.trial;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Holds what BralaVoLib.register hands in: the application, the API key, the library name and the
 * action that the chosen guard returned. Before init, getSettings() is AccessGuard.DENIED.
 */
public class BralaVoSdk {

  private static final String PREFS_NAME = "com.bralavo";

  private static BralaVoSdk instance;

  private final Application application;
  private final String apiKey;
  /**
   * Stays DENIED until init replaces it with the guard's result.
   */
  private Action settings = AccessGuard.DENIED;
  private String libraryName;

  private BralaVoSdk(Application application, String apiKey) {
    this.application = application;
    this.apiKey = apiKey;
    // Defaults to the host's package name until setLibraryName changes it.
    this.libraryName = application.getPackageName();
  }

  public static BralaVoSdk init(Application application, TaskFactory factory, String apiKey) {
    // The guard's check reads the application and key, so they are in place before it runs.
    instance = new BralaVoSdk(application, apiKey);
    try {
      // Each init replaces the previous instance and runs the check afresh; exceptions other than
      // IllegalAccessException propagate.
      instance.settings = factory.createTask().checkAccess(apiKey);
    } catch (IllegalAccessException e) {
      instance.settings = AccessGuard.DENIED;
    }
    return instance;
  }

  public static Action getSettings() {
    // Returns DENIED before init.
    return instance == null ? AccessGuard.DENIED : instance.settings;
  }

  public static Application getApplication() {
    return instance == null ? null : instance.application;
  }

  public static String getApiKey() {
    return instance == null ? null : instance.apiKey;
  }

  public static SharedPreferences getPrefs() {
    // Call only after init, since getApplication() is null before it.
    return getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static String getPackageName2() {
    return getApplication().getPackageName();
  }

  public static int getVersion() {
    try {
      return getApplication().getPackageManager().getPackageInfo(getPackageName2(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // An unknown package gives version 0.
      return 0;
    }
  }

  public static String getLibraryName() {
    return instance == null ? null : instance.libraryName;
  }

  /**
   * Instance method, unlike the static getter, so it needs the object that init returns.
   */
  public void setLibraryName(String libraryName) {
    this.libraryName = libraryName;
  }

  public static boolean hasPermission(String permission) {
    return getApplication().getPackageManager().checkPermission(permission, getPackageName2())
        == PackageManager.PERMISSION_GRANTED;
  }
}
