package com.bralavo.trial;

/**
 * Names of the static method that the guards call through ReflectiveToast.
 */
final class Constants {

  private Constants() { }

  static final String showMethod = "logMessage";
  static final String showMethodName = showMethod;
  static final String methodName = showMethod;
}
