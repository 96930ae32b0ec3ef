/*
 * Posts toasts to the main thread and calls a static method by name through reflection.
 * invokeStaticMethod catches and logs every failure, so a caller never sees an exception from it.
 * logMessage is a static method that such a call can reach.
 */
package com.bralavo.trial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Shows the trial toasts, and calls a static method by name for the guards.
 */
class ReflectiveToast {

  /**
   * Tag for logMessage and for the failure log of invokeStaticMethod.
   */
  private static final String TAG = "BralaVo";

  /** The class whose static Constants.showMethod takes the message. */
  static final String toastPackage = ReflectiveToast.class.getName();
  /**
   * This field and the next hold the same name as toastPackage.
   */
  static final String toastClassName = toastPackage;
  static final String className = toastPackage;

  static void showToast(final Context context, final CharSequence text, final boolean longDuration) {
    // Posting to the main looper lets callers on any thread show a toast, since Toast needs a
    // looper thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
      }
    });
  }

  static void logMessage(String message) {
    // Logged at info level under TAG; it shows no toast.
    Log.i(TAG, message);
  }

  static void invokeStaticMethod(String className, String methodName, Object... args) {
    try {
      // The lookup types are the runtime classes of the arguments, so a String argument finds
      // logMessage(String). A null argument throws here and ends up in the catch below.
      Class<?>[] types = new Class<?>[args.length];
      for (int i = 0; i < args.length; i++) {
        types[i] = args[i].getClass();
      }
      // getDeclaredMethod finds only methods declared in that class itself, not inherited ones.
      Method method = Class.forName(className).getDeclaredMethod(methodName, types);
      // Lets a method that is not public, such as the package-private logMessage, be invoked.
      method.setAccessible(true);
      // The receiver is null, so only a static method can be called.
      method.invoke(null, args);
    } catch (Exception e) {
      // Any failure, from a missing class to an exception inside the method, is only logged as a
      // warning.
      Log.w(TAG, "Cannot call " + className + "." + methodName, e);
    }
  }
}
