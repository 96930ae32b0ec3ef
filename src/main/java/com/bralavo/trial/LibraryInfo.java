package com.bralavo.trial;

/**
 * Names this library in AccessGuard's message.
 */
final class LibraryInfo {

  private LibraryInfo() { }

  static String getPackageName2() {
    return LibraryInfo.class.getPackage().getName();
  }
}
