/*
 * Every public method goes through log, which reads the current stack and prints the caller's
 * frame at the matching priority; log must be called directly from trace, debug or info for index
 * 3 to be the caller.
 */
package com.priderex.caesar.sdk.telemetry.log;

import android.util.Log;

/**
 * The SDK's trace log: each call logs where it was called from (class, method, line).
 */
public class SdkLogger {
	private static final String TAG = "PriderexDid";

	public static void trace() {
		log(Log.VERBOSE);
	}

	public static void debug() {
		log(Log.DEBUG);
	}

	public static void info() {
		log(Log.INFO);
	}

	private static void log(int priority) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// 0 getStackTrace, 1 log, 2 trace/debug/info, 3 the caller
		if (stack.length > 3) {
			StackTraceElement caller = stack[3];
			Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
		}
	}
}
