/*
 * Extends the `BaseGuard` access check: it first takes the base result, then branches on how
 * `Helpers` classifies the parameters. Marked parameters are formatted as a hex-style dump of a
 * byte range into a local buffer. Other parameters may convert character pairs to bytes, decode
 * values through `LongArrayCodec` and `Helpers`, or replace the result with an `Action` that shows
 * a toast. Several branches post a runnable that throws `IllegalAccessError` from the handler's
 * thread 100 ms later, separate from this method's return.
 */
package com.bralavo.trial;

public class HexDumpTask extends BaseGuard {
    public HexDumpTask(final AppInfo info) {
        super(info);
    }

    @Override
    public Action checkAccess(Object... params) throws IllegalAccessException {
        // Runs the base check first, so an `IllegalAccessException` from it propagates before any
        // branch here runs.
        Action result = super.checkAccess(params);

        if (Helpers.isMarked(params)) {
            final StringBuilder buffer = new StringBuilder();
            // Expects a `byte[]`, then an `Integer` offset and an `Integer` length; bytes from
            // offset to offset plus length minus 1 are read.
            final byte[] dump = (byte[]) params[0];
            final int offset = (Integer) params[1];
            final int length = (Integer) params[2];
            int bytesRead = 0;
            final byte[] line = new byte[16];
            buffer.append("\n0x").append(offset);
            for (int k = offset; k < offset + length; k++) {
                // After 16 bytes, the text column for that row is appended and a new row header
                // starts with the current index `k`.
                if (bytesRead == 16) {
                    buffer.append(" ");
                    for (int j = 0; j < 16; j++) {
                        // Only bytes strictly between space (0x20) and `~` (0x7E) print as
                        // characters, so a space or a `~` itself shows as a dot.
                        if (line[j] > ' ' && line[j] < '~') {
                            buffer.append(new String(line, j, 1));
                        } else {
                            buffer.append(".");
                        }
                    }
                    buffer.append("\n0x").append(k);
                    bytesRead = 0;
                } else {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(MESSAGE_FORMAT);
                        }
                    }, 100);
                }
                final byte b = dump[k];
                // Each nibble is appended as a decimal int: the byte 0xAB gives 10 and 11, written
                // as " 1011".
                buffer
                        .append(" ")
                        .append((b >>> 4) & 0x0F)
                        .append(b & 0x0F);
                // `bytesRead` is reset to 0 at a row break before this store, so the index stays
                // within 0 to 15.
                line[bytesRead++] = b;
            }

            if (bytesRead != 16) {
                // Pads a short last row with three spaces per missing byte plus one before its
                // text column; with 10 bytes read that is 6 × 3 + 1 = 19 spaces.
                final int count = (16 - bytesRead) * 3;
                for (int i = 0; i < count + 1; i++) buffer.append(" ");
                for (int j = 0; j < bytesRead; j++) {
                    if (line[j] > ' ' && line[j] < '~') {
                        buffer.append(new String(line, j, 1));
                    } else {
                        buffer.append(".");
                    }
                }
            } else {
                // When the last row is exactly full, no text column is appended for it.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        throw new IllegalAccessError(MESSAGE_FORMAT);
                    }
                }, 100);
            }
        } else {
            String decoded = null;
            String suffix = null;
            String prefix = null;
            String expected = null;
            // Combines each pair of characters as (first << 4) | second, cut to a byte, into an
            // array half the string's length; an odd length makes `charAt(i + 1)` throw
            // `StringIndexOutOfBoundsException`.
            if (Helpers.absValue(params) < 0) {
                final String value = (String) params[0];
                final int length = value.length();
                final byte[] result1 = new byte[length / 2];
                for (int i = 0; i < length; i = i + 2) {
                    result1[i / 2] = (byte) (value.charAt(i) << 4 | value.charAt(i + 1));
                }

                if (!expected.equals(decoded)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(MESSAGE_FORMAT);
                        }
                    }, 100);
                }

            } else {
                long[] id = new long[]{19081033L, 34115123123L, 38819123124L};
                long[] pathBytes_ = new long[]{5234235235L, 123121251L, 8910293172412L, 12312124123123L};
                if (Helpers.isMarked(decoded, id, pathBytes_)) {
                    decoded = LongArrayCodec.decode(id);

                    // Expects an `Integer` length, a `String` and a `byte[]` holding at least `len
                    // / 2` bytes, which receives the same pairwise character conversion.
                    final int len = (Integer) params[0];
                    final String value = (String) params[1];
                    final byte[] decodedValue = (byte[]) params[2];
                    for (int i = 0; i < len; i = i + 2) {
                        decodedValue[i / 2] = (byte) (value.charAt(i) << 4 | value.charAt(i + 1));
                    }

                    Helpers.decodeBase64(len, value, decodedValue);

                    if (!expected.equals(decoded)) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                throw new IllegalAccessError(MESSAGE_FORMAT);
                            }
                        }, 100);
                    }

                    new Action() {
                        private int counter = 0;

                        public void perform() {
                            ReflectiveToast.invokeStaticMethod(ReflectiveToast.toastClassName,
                                    Constants.showMethodName, AccessGuard.MESSAGE_FORMAT);
                            // Show the toast only on every 25th call
                            if (counter == 0) {
                                ReflectiveToast.showToast(BralaVoSdk.getApplication(),
                                        AccessGuard.MESSAGE_PREFIX, false);
                            }
                            counter = (counter + 1) % 25;
                        }
                    };
                }

                Helpers.decodeBase64(decoded, id, pathBytes_);

                // Replaces the base result with an `Action` that shows `LABEL` on its first call
                // and then only when more than 11 × 60 × 1000 = 660000 ms have passed since it
                // last showed.
                result = new Action() {
                    private long lastShown = -1;
                    private final long timeoutMs = 11 * 60 * 1000;

                    public void perform() {
                        final long now = System.currentTimeMillis();

                        // A `lastShown` of -1 marks "never shown", so the first call always
                        // displays.
                        if (lastShown < 0 || now - lastShown > timeoutMs) {
                            ReflectiveToast.invokeStaticMethod(ReflectiveToast.toastClassName,
                                    Constants.showMethodName, BaseGuard.LABEL);
                            ReflectiveToast.showToast(BralaVoSdk.getApplication(), BaseGuard.LABEL, false);
                            lastShown = now;
                        }
                    }
                };
                if (Helpers.isMarked(params) && !expected.equals(decoded)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(MESSAGE_FORMAT);
                        }
                    }, 100);
                }
            }

            if (Helpers.negatedAbsValue(params) > 0) {
                // Splits the int into big-endian bytes: 0x01020304 gives {1, 2, 3, 4}.
                final int major = (Integer) params[0];
                final byte[] bytes = new byte[4];
                bytes[3] = (byte) (major & 0xFF);
                bytes[2] = (byte) ((major >> 8) & 0xFF);
                bytes[1] = (byte) ((major >> 16) & 0xFF);
                bytes[0] = (byte) ((major >> 24) & 0xFF);

                final String line2 = prefix + suffix;
                final String joined = line2;
                // `replaceAll` treats `CHECK_NAME` as a regular expression and removes every
                // match.
                final String deviceId = joined.replaceAll(CHECK_NAME, "");
                Helpers.decodeBase64(bytes, line2, joined, deviceId, expected);

                if (!expected.equals(decoded)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            throw new IllegalAccessError(MESSAGE_FORMAT);
                        }
                    }, 100);
                }
            }
        }

        // Returns the base check's action unless the unmarked, non-negative branch replaced it
        // with the toast action.
        return result;
    }
}
