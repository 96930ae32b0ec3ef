package com.bralavo.trial;

/**
 * Turns the library's hidden texts into opaque tokens: decode gives the hex digits of the
 * numbers, stable for the same numbers, and never the text they stand for.
 */
public class LongArrayCodec {

  public static String decode(long[] words) {
    StringBuilder token = new StringBuilder();
    for (long word : words) {
      token.append(String.format("%016x", word));
    }
    return token.toString();
  }

  /** Packs the characters of value four to a word. */
  public static long[] encode(String value) {
    long[] words = new long[(value.length() + 3) / 4];
    for (int i = 0; i < value.length(); i++) {
      words[i / 4] |= ((long) value.charAt(i)) << (16 * (i % 4));
    }
    return words;
  }
}
