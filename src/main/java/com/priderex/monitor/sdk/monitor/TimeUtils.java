/*
 * Formats the current local time for report stamps through one SimpleDateFormat created on first
 * use; both methods lock the class, so the format is never used by two threads at once.
 */
package com.priderex.monitor.sdk.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps of the monitor's reports ("yyyy-MM-dd HH:mm:ss.SSS", local time).
 */
public class TimeUtils {
	private static SimpleDateFormat format;

	public static synchronized void init() {
		if (format == null) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		}
	}

	public static synchronized String getTimeStr() {
		init();
		return format.format(new Date());
	}
}
