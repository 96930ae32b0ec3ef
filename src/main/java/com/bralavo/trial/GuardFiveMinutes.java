/*
 * Runs BaseGuard's check first, then applies the same two-path logic to the same parameters. The
 * marked path lays out a byte range in 16-byte rows and posts delayed IllegalAccessError runnables
 * on the inherited handler. When the marked check fails and alpha is not negative, the returned
 * action becomes one that shows the LABEL toast at most every five minutes. Otherwise BaseGuard's
 * action is returned unchanged, and this class differs from the eight-minute guard only in that
 * interval and in its counter's period.
 */
package com.bralavo.trial;

public class GuardFiveMinutes extends BaseGuard {

  public GuardFiveMinutes(AppInfo info) {
    super(info);
  }
  
  @Override
  public Action checkAccess(Object... params) throws IllegalAccessException {
    // Any runnables BaseGuard posts are already queued before this method adds its own.
    Action action = super.checkAccess(params);
    
    if (Helpers.isMarked(params)) {
      // Hex dump of the requested byte range
      StringBuilder sb = new StringBuilder();
      byte[] array = (byte[]) params[0];
      int offset = (Integer) params[1];
      int length = (Integer) params[2];
      final byte[] buffer = new byte[16];
      int i = 0;

      sb.append("\n0x");
      sb.append(offset);

      // A row's text column is written only when the 17th byte arrives, so the last row is handled
      // after the loop.
      for (int o = offset; o < offset + length; ++o) {
        if (i == 16) {
          sb.append(" ");
          for (int j = 0; j < 16; ++j) {
            // Only bytes 33 to 125 print as characters; space, 126, control and negative bytes
            // print '.'.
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
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      
        byte current = array[o];
        sb.append(" ");
        // Decimal nibbles: 0x3C adds " 312".
        sb.append((current >>> 4) & 0xF);
        sb.append(current & 0xF);
      
        buffer[i++] = current;
      }
    
      if (i != 16) {
        // Seven leftover bytes give (16 - 7) * 3 + 1 = 28 spaces before their text. A full last
        // row instead posts another runnable.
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
      
      String actual = null;
      String digest = null;
      String keyStr = null;
      String expected = null;
      
      if (Helpers.alpha(params) < 0) {
        String apiKey = (String) params[0];
        // Each pair of char codes becomes one byte: "12" gives (49 << 4) | 50 = 818, stored as 50.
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
        long[] signature = { 19081033L, 34115123123L, 38819123124L };
        long[] output = { 5234235235L, 123121251L, 8910293172412L, 12312124123123L };
    
        if (Helpers.isMarked(actual, signature, output)) {
          actual = LongArrayCodec.decode(signature);
          // Reads a count, a string and a destination array. apiKey needs ti characters (ti + 1 if
          // odd), and bytes needs (ti + 1) / 2 slots.
          int ti = (Integer) params[0];
          String apiKey = (String) params[1];
          byte[] bytes = (byte[]) params[2];
          for (int i = 0; i < ti; i += 2) { bytes[i / 2] = (byte) ((apiKey.charAt(i) << 4) | apiKey.charAt(i + 1)); }
          Helpers.decodeBase64(ti, apiKey, bytes);
        
          if (! expected.equals(actual)) {  
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                throw new IllegalAccessError(MESSAGE_FORMAT);  
              }
            }, 100);
          }

          new Action() {

            // Cycles 0 to 14, so MESSAGE_PREFIX is toasted on calls 1, 16, 31 and so on, while the
            // MESSAGE_FORMAT reflective call runs every time.
            private int count = 0;
        
            @Override
            public void perform() {
              ReflectiveToast.invokeStaticMethod(ReflectiveToast.toastPackage, Constants.showMethod, MESSAGE_FORMAT);
              if (count == 0) {
                ReflectiveToast.showToast(BralaVoSdk.getApplication(), MESSAGE_PREFIX, false);
              }
              count = (count + 1) % 15;
            }
          };

        }
    
        Helpers.decodeBase64(actual, signature, output);
        
        // The interval is 300000 ms. The first call shows, and later calls show only when strictly
        // more than five minutes have passed since the last toast, so a call at exactly five
        // minutes is skipped.
        action = new Action() {
          private long lastShown = -1;
          private final long interval = 1000 * 60 * 5;
        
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
        
    
        if (Helpers.isMarked(params) && ! expected.equals(actual)) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      }
      
      if (Helpers.negatedAlpha(params) > 0) {
        // Big-endian bytes of the given int
        byte[] key = new byte[4];
        
        int sk = (Integer) params[0];
        // Big-endian split, so 0x0A0B0C0D gives {10, 11, 12, 13}.
        key[3] = (byte) (sk & 0xFF);
        key[2] = (byte) ((sk >> 8) & 0xFF);
        key[1] = (byte) ((sk >> 16) & 0xFF);
        key[0] = (byte) ((sk >> 24) & 0xFF);
        
        String c_ss = digest + keyStr;
        
        // No encryption step here: the string is filtered directly.
        String c_ss2 = c_ss;
        
        String c_ss3 = c_ss2.replaceAll(CHECK_NAME, "");
        
        Helpers.decodeBase64(key, c_ss, c_ss2, c_ss3, expected);
        
        if (! expected.equals(actual)) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              throw new IllegalAccessError(MESSAGE_FORMAT);  
            }
          }, 100);
        }
      }
    }
    
    return action;
    
  }

}
