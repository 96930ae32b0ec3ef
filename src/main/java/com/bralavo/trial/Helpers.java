package com.bralavo.trial;

import java.nio.ByteBuffer;

/**
 * Opaque predicates of the guards. Only a byte[] or ByteBuffer first parameter marks a call.
 */
final class Helpers {

  private Helpers() { }

  static boolean isMarked(Object... params) {
    return params != null && params.length > 0
        && (params[0] instanceof byte[] || params[0] instanceof ByteBuffer);
  }

  /** Never negative. */
  static int alpha(Object... params) {
    return params == null ? 0 : params.length;
  }

  /** Never positive. */
  static int negatedAlpha(Object... params) {
    return -alpha(params);
  }

  /** Never negative. */
  static int absValue(Object... params) {
    return alpha(params);
  }

  /** Never positive. */
  static int negatedAbsValue(Object... params) {
    return negatedAlpha(params);
  }

  static boolean select(boolean flag, Object... params) {
    return flag;
  }

  /** Takes the guards' working values and leaves them as they are. */
  static void decodeBase64(Object... values) {
  }
}
