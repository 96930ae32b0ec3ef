/*
 * Helpers that accept null: isNotEmpty is false for null or for a value whose toString is empty,
 * and asString passes null through.
 */
package com.bralavo.trial;

import android.text.TextUtils;

final class TextUtil {

  private TextUtil() { }

  static boolean isNotEmpty(Object value) {
    return value != null && !TextUtils.isEmpty(value.toString());
  }

  static String asString(Object value) {
    return value == null ? null : value.toString();
  }
}
