/*
 * Wraps a thread's existing uncaught-exception handler: on a crash it logs the stack trace to
 * logcat and to the SDK log at the critical level, then passes the same exception on, so whatever
 * handled crashes before still runs.
 */
package com.qualerex.cloudroomvideosdk;

import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler for the SDK's own threads: an uncaught exception is written to the SDK log with the
 * thread's name, then handed on to the handler the thread had before.
 */
class CRCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CRCrashHandler";

	private final Thread.UncaughtExceptionHandler mPrevHandler;

	private CRCrashHandler(Thread.UncaughtExceptionHandler prevHandler) {
		mPrevHandler = prevHandler;
	}

	/**
	 * Installs the handler on the calling thread.
	 */
	public static void initThreadCrashHandler() {
		Thread thread = Thread.currentThread();
		// A thread that already has this handler is left alone, so a second call does not chain
		// another wrapper and log each crash twice.
		if (thread.getUncaughtExceptionHandler() instanceof CRCrashHandler)
			return;
		// For a thread with no handler of its own, getUncaughtExceptionHandler returns its
		// ThreadGroup, so that group still receives the crash afterwards.
		thread.setUncaughtExceptionHandler(new CRCrashHandler(thread.getUncaughtExceptionHandler()));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String log = "crash in thread " + thread.getName() + ":\n" + sw;
		Log.e(TAG, log);
		// Guarded so that a failing SDK logger cannot stop the hand-on below.
		try {
			QualerexVideoSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_CRIT, log);
		} catch (Throwable ignored) {
		}
		if (mPrevHandler != null)
			mPrevHandler.uncaughtException(thread, ex);
	}
}
