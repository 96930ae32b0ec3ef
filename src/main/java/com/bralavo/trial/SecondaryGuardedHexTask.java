/*
 * Adds a second check after GuardedHexTask.checkAccess has run. It decodes the keyWords and
 * stateWords that the parent stored and compares the two strings. When they differ, it returns an
 * action whose perform calls a static method through ReflectiveToast every time and shows a toast
 * on the first call and every 25th after it. The branch is again chosen by Helpers predicates on
 * the arguments, and one mismatch path also posts the parent's delayed IllegalAccessError.
 */
package com.bralavo.trial;

@SuppressWarnings("unused")
public class SecondaryGuardedHexTask extends GuardedHexTask 
{

	public SecondaryGuardedHexTask(AppInfo appInfo) 
	{
		super(appInfo);
	}

	@Override
	public Action checkAccess(Object... params) throws IllegalAccessException
	{
		// This call must come first, because it fills the keyWords and stateWords fields that this
		// method decodes below.
		Action action = super.checkAccess(params);
		if (Helpers.isMarked(params)) {

			StringBuilder dump = new StringBuilder();
			byte[] buffer = (byte[]) params[0];
			int offset = (Integer) params[1];
			int limit = (Integer) params[2];
			final int dumpWidth = 16;

			byte[] hexValues = new byte[dumpWidth];
			int columnIndex = 0;

			dump.append("\n0x").append(offset);
			for (int rowOffset = offset; rowOffset < offset + limit; rowOffset++) {
				if (columnIndex == dumpWidth) {
					dump.append(" ");

					for (int index = 0; index < dumpWidth; index++) {
						if (hexValues[index] > ' ' && hexValues[index] < '~') {
							dump.append(new String(hexValues, index, 1));
						} else {
							dump.append(".");
						}
					}

					dump.append("\n0x").append(rowOffset);
					columnIndex = 0;
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							throw new IllegalAccessError(MESSAGE_FORMAT);
						}
					}, 100);
				}
				byte hexValue = buffer[rowOffset];

				dump.append(" ").append((hexValue >>> 4) & 0x0F).append(hexValue & 0x0F);
				hexValues[columnIndex++] = hexValue;
			}

			if (columnIndex != dumpWidth) {
				int filler = (dumpWidth - columnIndex) * 3 + 1;
				for (int index = 0; index < filler; index++) {
					dump.append(" ");
				}

				for (int index = 0; index < columnIndex; index++) {
					if (hexValues[index] > ' ' && hexValues[index] < '~') {
						dump.append(new String(hexValues, index, 1));
					} else {
						dump.append(".");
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

			String fullKey = null;
			String suffix = null;
			String initialDigest = null;
			String localKey = null;

			if (Helpers.absValue(params) < 0) {
				String hex = (String) params[0];
				int characterCount = hex.length();
				byte[] bytes = new byte[characterCount / 2];
				for (int index = 0; index < characterCount; index += 2) {
					bytes[index / 2] = (byte) ((hex.charAt(index) << 4) | hex.charAt(index + 1));
				}

				if (!localKey.equals(fullKey)) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							throw new IllegalAccessError(MESSAGE_FORMAT);
						}
					}, 100);
				}

			} else {
				// Copies the fields to locals, so the decode and the comparison below work on one
				// pair of arrays.
				final long[] keyWords = this.keyWords;
				final long[] stateWords = this.stateWords;
				fullKey = LongArrayCodec.decode(keyWords);

				if (Helpers.isMarked(fullKey, keyWords, stateWords)) {
					final int characterCount = (Integer) params[0];
					String hex = (String) params[1];
					byte[] bytes = (byte[]) params[2];
					for (int index = 0; index < characterCount; index += 2) {
						bytes[index / 2] = (byte) ((hex.charAt(index) << 4) | hex.charAt(index + 1));
					}

					Helpers.decodeBase64(characterCount, hex, bytes);
					if (!localKey.equals(fullKey)) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								throw new IllegalAccessError(MESSAGE_FORMAT);
							}
						}, 100);
					}
					action = new Action() {
						private int callCount = 0;

						@Override
						public void perform() {
							ReflectiveToast.invokeStaticMethod(ReflectiveToast.className, Constants.methodName, MESSAGE_FORMAT);
							if (callCount == 0) {
								ReflectiveToast.showToast(BralaVoSdk.getApplication(), MESSAGE_PREFIX, false);
							}
							// Counts calls modulo 25, so the toast appears on calls 1, 26, 51 and
							// so on, while the reflective call runs on every perform.
							callCount = (callCount + 1) % 25;
						}
					};
				}

				// Runs before the comparison, with the decoded key and both encoded arrays.
				Helpers.decodeBase64(fullKey, keyWords, stateWords);

				// stateWords holds the key the parent derived, so equality with the decoded API
				// key means that the parent's derivation matched.
				localKey = LongArrayCodec.decode(stateWords);
				if (!localKey.equals(fullKey)) {
					// A new action is built on each failed check, so its counter starts at zero
					// and the first perform always shows the toast.
					action = new Action() {
						private int callCount = 0;

						@Override
						public void perform() {

							ReflectiveToast.invokeStaticMethod(ReflectiveToast.className, Constants.methodName, MESSAGE_FORMAT);
							if (callCount == 0) {
								ReflectiveToast.showToast(BralaVoSdk.getApplication(), MESSAGE_PREFIX, false);
							}
							callCount = (callCount + 1) % 25;
						}
					};
					if (Helpers.isMarked(params)) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								throw new IllegalAccessError(MESSAGE_FORMAT);
							}
						}, 100);
					}
				}
			}

			if (Helpers.negatedAbsValue(params) > 0) {
				byte[] bytes = new byte[4];
				int value = (Integer) params[0];
				// Same most-significant-first split as in the parent: -1 gives four bytes of 0xFF.
				bytes[3] = (byte) (value & 0xFF);
				bytes[2] = (byte) ((value >> 8) & 0xFF);
				bytes[1] = (byte) ((value >> 16) & 0xFF);
				bytes[0] = (byte) ((value >> 24) & 0xFF);

				String encryptablePackage = initialDigest + suffix;
				// On this path the package is not encrypted, so the digest is just the package
				// with CHECK_NAME matches removed.
				String encryptedPackage = encryptablePackage;
				String digest = encryptedPackage.replaceAll(CHECK_NAME, "");

				Helpers.decodeBase64(bytes, encryptablePackage, encryptedPackage, digest, localKey);
				if (!localKey.equals(fullKey)) {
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
