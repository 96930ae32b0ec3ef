/*
 * Hashes a password with SHA-256 and keeps the first 16 bytes as an AES-128 key. encrypt runs the
 * UTF-8 bytes of the text through AES in ECB mode with PKCS5 padding and returns Base64 on one
 * line. digestHex returns the same SHA-256 digest as 64 lower-case hex characters.
 */
package com.bralavo.trial;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key digested from a password; encrypt gives Base64 text.
 */
class PasswordCipher {

  private final SecretKeySpec key;

  PasswordCipher(String password) {
    // The 32-byte digest is cut to 16 bytes, which gives a 128-bit AES key.
    key = new SecretKeySpec(Arrays.copyOf(digest(password), 16), "AES");
  }

  String encrypt(String text) {
    try {
      // ECB takes no IV, so the same text and password always give the same Base64.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      // Turns the checked crypto failure into an unchecked one for the caller.
      throw new IllegalStateException(e);
    }
  }

  static String digestHex(String text) {
    StringBuilder hex = new StringBuilder();
    for (byte b : digest(text)) {
      // The formatter treats a byte as unsigned, so -1 gives "ff" and each byte adds exactly two
      // characters.
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  private static byte[] digest(String text) {
    try {
      // String.valueOf turns a null text into the four letters "null", which are then digested.
      return MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
