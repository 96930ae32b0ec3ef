/*
 * Chooses which guard implementation to hand out from a number, read from a `ByteBuffer` in the
 * first parameter when `Helpers` reports the parameters as marked, and otherwise taken from the
 * current time modulo 10. The number is then mapped onto guard classes built with this factory's
 * `AppInfo`.
 */
package com.bralavo.trial;

import java.nio.ByteBuffer;

public class HandlerFactory extends TaskFactory {

	public HandlerFactory(AppInfo info) {
		super(info);
	}

	@Override
	public void verify() {
	}

	@Override
	public AccessGuard createTask(Object... params) {		
		int choice = 0;
		if (Helpers.isMarked(params)) {
			ByteBuffer bytes = (ByteBuffer) params[0];
			// The first byte selects how the choice is stored: 0 an int, 1 a long cut to int, 2 an
			// int skip count then an int, 3 a single unsigned byte; each read advances the buffer
			// position.
			byte count = bytes.get();

			switch (count) {
			case 0:
				choice = bytes.getInt();
				break;
			case 1:
				choice = (int) bytes.getLong();
				break;
			case 2:
				int pos = bytes.getInt();
				// Skip bytes..
				bytes.position(bytes.position() + pos);
				choice = bytes.getInt();
				break;
			case 3:
				int len = bytes.get();
				// Treat the length byte as unsigned: -60 -> 196, etc..
				if (len < 0) {
					len += 256;
				}

				// The array length equals `len`, so the choice is 0 to 255; a byte of -60 becomes
				// 196, which falls to the default `BaseGuard`.
				choice = (Integer) new Object[len].length;
				break;
			default:
				throw new IllegalArgumentException("Unknown entry type: "
						+ count);
			}

		} else {
			// The time is non-negative here, so the remainder is 0 to 9.
			choice = (int) (System.currentTimeMillis() % 10);
		}

		AppInfo info = getEnvironment();
		BaseGuard handler;
		
		// Any value outside 0 to 9, including a negative int from the buffer, falls to the default
		// `BaseGuard`, the same as 8 and 9.
		switch (choice) {
		case 0:
		case 1:
		case 2:
			handler = new GuardTwoMinutes(info);
			break;
		case 3:
		case 4:
			handler = new GuardFiveMinutes(info);
			break;
		case 5:
			handler = new GuardEightMinutes(info);
			break;
		case 6:
		case 7:
			handler = new HexDumpTask(info);
			break;
		case 8:
		case 9:
			handler = new BaseGuard(info);
			break;
		default:
			handler = new BaseGuard(info);
		}

		return handler;
	
	}

}
