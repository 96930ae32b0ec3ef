/*
 * Runs an extra check after AccessGuard's own and picks one of two paths with
 * Helpers.isMarked(params). The marked path reads params[0..2] as a byte array, an offset and a
 * length, and lays that range out as rows of 16 bytes followed by a text column. The other path
 * reports to TrialChecker, compares strings derived from the SDK key through PasswordCipher, and
 * chooses the Action to return. A failed comparison, and most steps of the byte layout, post a
 * runnable that throws IllegalAccessError on the handler's thread 100 ms later, not in the caller
 * of checkAccess.
 */
package com.bralavo.trial;

import android.os.Handler;

public class BaseGuard extends AccessGuard {
  
  /**
   * Decoded once at class load and used only as the PasswordCipher constructor argument.
   */
  private static final String TAG = LongArrayCodec.decode(new long[] { 4243949014233166906L, 9132502709925276486L,
      -8118533025607870427L, 5530365921703736762L, 5441832438328968217L });
  /**
   * Toast text for the periodic actions here and in the subclasses.
   */
  protected static final String LABEL = LongArrayCodec.decode(new long[] { -1348582771435078384L,
      -6108962926708126786L, 236475637550752636L, -5730478097773308354L });
  /**
   * The no-argument Handler binds to the Looper of the thread that builds the guard. Every delayed
   * runnable below runs, and throws, on that thread, and building a guard on a thread with no
   * Looper fails.
   */
  Handler handler = new Handler();

  public BaseGuard(AppInfo info) {
    super(info);
  }

  @Override
  public Action checkAccess(Object...params) throws IllegalAccessException {
    Action action = super.checkAccess(params);
    
    if (Helpers.isMarked(params)) {
      // Hex dump of the requested byte range
      StringBuilder sb = new StringBuilder();
      byte[] array = (byte[]) params[0];
      int offset = (Integer) params[1];
      int length = (Integer) params[2];
      TrialChecker.report(getInfo(), sb.toString(), null, null, null);
      final byte[] buffer = new byte[16];
      int i = 0;

      sb.append("\n0x");
      sb.append(offset);

      // i counts the bytes in the current row. A row's text column is written only when the 17th
      // byte arrives, so the final row is finished after the loop.
      for (int o = offset; o < offset + length; ++o) {
        if (i == 16) {
          sb.append(" ");
          for (int j = 0; j < 16; ++j) {
            // Only bytes 33 to 125 print as themselves. Space, 126 and every control or negative
            // byte show as '.'.
            if (buffer[j] > 32 && buffer[j] < 126) {
              sb.append(new String(buffer, j, 1));
            } else {
              sb.append(".");
            }
          }
          sb.append("\n0x");
          sb.append(o);
          i = 0;
        } else {
          // Each byte that does not start a new row posts one runnable, so a 20-byte range posts
          // 19.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      
        byte current = array[o];
        sb.append(" ");
        // Both nibbles are appended as decimal ints, so 0x4A adds " 410" and 0x05 adds " 05".
        sb.append((current >>> 4) & 0xF);
        sb.append(current & 0xF);
      
        buffer[i++] = current;
      }
    
      // Pads a partial last row by 3 per missing byte plus 1, so 10 bytes leave 19 spaces. An
      // empty range gives 49 spaces and no text, and a full last row takes the else branch
      // instead.
      if (i != 16) {
        int empty = (16 - i) * 3;
        empty += 1;
        for (int x = 0; x < empty; x++) {
          sb.append(" ");
        }
        for (int j = 0; j < i; ++j) {
  
          if (buffer[j] > 32 && buffer[j] < 126) {
            sb.append(new String(buffer, j, 1));
          } else {
            sb.append(".");
          }

        }
      
      } else {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            throw new IllegalAccessError(MESSAGE_FORMAT);  
          }
        }, 100);
      }
    } else {
      TrialChecker.report(getInfo(), null, getInfo().getName(), null, null, null);
      PasswordCipher pAlpha = new PasswordCipher(TAG);

      String actual = null;
      String digest = null;
      String keyStr = null;
      String expected = null;
      
      if (Helpers.alpha(params) < 0) {
        action = new Action() {
          @Override
          public void perform() {
          }
        };
        
        if (Helpers.select(false, params)) {
          actual = BralaVoSdk.getApiKey();
          LongArrayCodec.encode(actual);
          // Keeps the key's last three characters, so "abc123" gives "123", and version 7 then
          // hashes "7123". A key shorter than three characters makes substring throw.
          keyStr = actual.substring(actual.length() - 3);
          digest = PasswordCipher.digestHex(Integer.toString(BralaVoSdk.getVersion()) + keyStr);
        }
        
        String apiKey = (String) params[0];
        // Combines each pair of char codes, not hex digit values: "12" gives (49 << 4) | 50 = 818,
        // which is stored as byte 50. An odd length throws at charAt(i + 1).
        int ti = apiKey.length(); byte[] bytes = new byte[ti / 2]; for (int i = 0; i < ti; i += 2) { bytes[i / 2] = (byte) ((apiKey.charAt(i) << 4) | apiKey.charAt(i + 1)); }
        
        if (! expected.equals(actual)) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      } else {
        if (Helpers.select(false, params)) {
          String challenge = pAlpha.encrypt(digest + keyStr);
          challenge = challenge.replaceAll(CHECK_NAME, "");
          // Keeps characters 3 to 11 of the filtered cipher text, then appends keyStr. Cipher text
          // shorter than 12 characters throws.
          expected = challenge.substring(3, 12) + keyStr;

          LongArrayCodec.encode(expected);
          if (! expected.equals(actual)) {
            
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                throw new IllegalAccessError(MESSAGE_FORMAT);  
              }
            }, 100);
            
          }
        }
        
        // lastShown starts at -1, so the first call shows the toast. After a toast at t = 0, a
        // call at 20 s is skipped and one at 31 s shows, and the strict test also skips a call at
        // exactly 30 s.
        action = new Action() {
          
          private long lastShown = -1;
          private final long interval = 1000 * 30;
          
          @Override
          public void perform() {
            long now = System.currentTimeMillis();
            if (lastShown < 0 || now - lastShown > interval) {
              ReflectiveToast.invokeStaticMethod(ReflectiveToast.toastPackage, Constants.showMethod, LABEL);
              ReflectiveToast.showToast(BralaVoSdk.getApplication(), LABEL, false);
              lastShown = now;
            }
          }
        };
      }
      
      if (Helpers.negatedAlpha(params) > 0) {
        // Big-endian bytes of the given int
        byte[] key = new byte[4];
        
        int sk = (Integer) params[0];
        TrialChecker.report(getInfo(), expected, null, null, null);
        // Big-endian split, so 0x01020304 gives {1, 2, 3, 4}.
        key[3] = (byte) (sk & 0xFF);
        key[2] = (byte) ((sk >> 8) & 0xFF);
        key[1] = (byte) ((sk >> 16) & 0xFF);
        key[0] = (byte) ((sk >> 24) & 0xFF);
        
        String c_ss = digest + keyStr;
        
        String c_ss2 = pAlpha.encrypt(c_ss);
        
        String c_ss3 = c_ss2.replaceAll(CHECK_NAME, "");
        
        // Keeps eight characters (5 to 12) of the filtered cipher text, then appends keyStr.
        String c_ss4 = c_ss3.substring(5, 13) + keyStr;
        
        Helpers.decodeBase64(key, c_ss, c_ss2, c_ss3, c_ss4);
        
        if (! c_ss4.equals(actual)) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      }
    }
    
    // Returns the parent's action on the marked path; otherwise the no-op or the 30-second toast
    // action.
    return action;
  }

}
