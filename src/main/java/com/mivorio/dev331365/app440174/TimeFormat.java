/*
 * Turns a millisecond position into display text, always with US digits.
 */
package com.mivorio.dev331365.app440174;

import java.util.Locale;

/**
 * Elapsed time in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
 */
public final class TimeFormat {

	public static String format(int millis) {
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		// For example, 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s and gives 1:02:05;
		// 65,000 ms gives 1:05.
		int minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
