/*
 * Checks the SDK's API key against a key derived from app data, after the checks done by the
 * AccessGuard parent. The constructor builds a PasswordCipher from the app hash and splits the app
 * token into three integers. checkAccess chooses a branch through Helpers predicates on its
 * arguments. In the key branch it rebuilds the expected key and, on a mismatch, posts a Runnable
 * that throws IllegalAccessError 100 ms later on the handler's thread. It stores the encoded API
 * key and the encoded derived key in keyWords and stateWords, which SecondaryGuardedHexTask reads
 * after calling this method.
 */
package com.bralavo.trial;

import android.os.Handler;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class GuardedHexTask extends AccessGuard 
{
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object, so that
	 * thread must have one.
	 */
	Handler handler = new Handler();
	final PasswordCipher digester;
	/**
	 * Both arrays hold LongArrayCodec encodings and are null until a checkAccess path assigns
	 * them.
	 */
	long[] keyWords;
	long[] stateWords;
	/**
	 * startIndex and endIndex bound the substring taken from the cipher output after CHECK_NAME
	 * matches are removed; suffixLength is how many trailing API-key characters are appended.
	 */
	private final int startIndex;
	private final int endIndex;
	private final int suffixLength;
	private static final String separator;
	
	static 
	{
		separator = LongArrayCodec.decode(new long[] { -3755540434276147058L, 4274573072144537481L });
	}

	public GuardedHexTask(AppInfo appInfo) 
	{
		super(appInfo);
		digester = new PasswordCipher(appInfo.getHash());
		String token = appInfo.getToken();
		// The token must split into at least three integer fields, or construction throws an index
		// or number-format exception.
		String[] parts = TextUtils.split(token, separator);
		startIndex = Integer.parseInt(parts[0]);
		endIndex = Integer.parseInt(parts[1]);
		suffixLength = Integer.parseInt(parts[2]);
	}

	@Override
	public Action checkAccess(Object... data) throws IllegalAccessException 
	{
		// The parent's result is returned unchanged unless a branch below replaces it.
		Action action = super.checkAccess(data);
		Handler handler = this.handler;
		if (Helpers.isMarked(data)) {
			StringBuilder dump = new StringBuilder();
			byte[] buffer = (byte[]) data[0];
			int offset = (Integer) data[1];
			int limit = (Integer) data[2];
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
			PasswordCipher digester = this.digester;
			String fullKey = null;
			String suffix = null;
			String initialDigest = null;
			String storedKey = null;

			if (Helpers.select(true, data)) {
				fullKey = BralaVoSdk.getApiKey();
				keyWords = LongArrayCodec.encode(fullKey);

				// The suffix is the last suffixLength characters of the API key; a suffixLength
				// longer than the key throws StringIndexOutOfBoundsException.
				suffix = fullKey.substring(fullKey.length() - suffixLength);

				// The digest input is the SDK version followed by the suffix, so version 12 with
				// suffix "ab" digests "12ab".
				initialDigest = PasswordCipher.digestHex(Integer.toString(BralaVoSdk.getVersion()) + suffix);
			}
			final String actualKey = fullKey;

			if (Helpers.absValue(data) < 0) {
				String hex = (String) data[0];
				int characterCount = hex.length();
				byte[] bytes = new byte[characterCount / 2];
				for (int index = 0; index < characterCount; index += 2) {
					bytes[index / 2] = (byte) ((hex.charAt(index) << 4) | hex.charAt(index + 1));
				}

				if (!storedKey.equals(actualKey)) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							throw new IllegalAccessError(MESSAGE_FORMAT);
						}
					}, 100);
				}
			} else {
				// Derives the key by encrypting the digest plus suffix, removing CHECK_NAME
				// matches, taking characters startIndex to endIndex and appending the suffix.
				final String encryptedPackage = digester.encrypt(initialDigest + suffix);
				final String digest = encryptedPackage.replaceAll(CHECK_NAME, "");
				final String localKey = digest.substring(startIndex, endIndex) + suffix;
				// Kept so that the subclass can decode it and compare it with the API key stored
				// in keyWords.
				stateWords = LongArrayCodec.encode(localKey);

				// A mismatch does not fail this call. The error surfaces 100 ms later from the
				// posted Runnable, outside checkAccess and its caller's try blocks.
				if (!localKey.equals(actualKey)) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							throw new IllegalAccessError(MESSAGE_FORMAT);
						}
					}, 100);
				}
				// On this branch the parent's action is replaced by one whose perform does
				// nothing.
				action = new Action() {
					@Override
					public void perform() {

					}
				};
			}

			if (Helpers.negatedAbsValue(data) > 0) {
				byte[] bytes = new byte[4];
				int value = (Integer) data[0];
				// Splits the int into four bytes with the most significant first: 0x01020304 gives
				// {1, 2, 3, 4}.
				bytes[3] = (byte) (value & 0xFF);
				bytes[2] = (byte) ((value >> 8) & 0xFF);
				bytes[1] = (byte) ((value >> 16) & 0xFF);
				bytes[0] = (byte) ((value >> 24) & 0xFF);

				// Repeats the derivation of the branch above but does not store the result in
				// stateWords.
				String encryptablePackage = initialDigest + suffix;
				String encryptedPackage = digester.encrypt(encryptablePackage);
				final String digest = encryptedPackage.replaceAll(CHECK_NAME, "");
				final String localKey = digest.substring(startIndex, endIndex) + suffix;

				Helpers.decodeBase64(bytes, encryptablePackage, encryptedPackage, digest, localKey);
				if (!localKey.equals(actualKey)) {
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
