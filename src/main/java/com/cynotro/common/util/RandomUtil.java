/*
 * Random-number helpers that each build a new Random, plus a suffix of the current millisecond
 * clock.
 */
package com.cynotro.common.util;

import java.util.Random;

public class RandomUtil {

	public static int nextInt() {
		return new Random().nextInt();
	}

	public static String timeSuffix(final int anLen) {
		String lsTime = String.format("%s", System.currentTimeMillis());
		return lsTime.substring(lsTime.length() - anLen);
	}

	public static int nextIntInRange(final int anMin, final int anMax) {
		if (anMax <= -1) {
			return new Random().nextInt() + anMin;
		}
		// Yields a value in [anMin, anMax); for example, 5 and 8 give 5, 6 or 7.
		return new Random().nextInt(anMax - anMin) + anMin;
	}

	public static int nextIntBelow(final int anMax) {
		return new Random().nextInt(anMax);
	}
}
