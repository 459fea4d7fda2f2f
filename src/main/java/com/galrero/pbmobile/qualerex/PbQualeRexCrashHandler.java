/*
 * Puts a per-thread uncaught-exception handler in front of whatever handler the thread already
 * had. initThreadCrashHandler must run on the thread it should cover, because it reads and
 * replaces the current thread's handler. When that thread dies of an exception, uncaughtException
 * formats the trace and logs it. It can also copy the trace to the SDK log, and it then hands the
 * exception on so the earlier handler still acts.
 */
package com.galrero.pbmobile.qualerex;

import com.galrero.commutils.fileutils.PbLog;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.SDK_LOG_LEVEL_DEF;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler for the threads of the video screen: an uncaught exception is logged (and, when
 * asked, written to the video SDK's log as well), then handed on to the handler the thread had
 * before.
 */
public class PbQualeRexCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "PbQualeRexCrashHandler";

    private final Thread.UncaughtExceptionHandler mPrevHandler;
    private final boolean mWriteSDKLog;

    private PbQualeRexCrashHandler(Thread.UncaughtExceptionHandler prevHandler, boolean writeSDKLog) {
        mPrevHandler = prevHandler;
        mWriteSDKLog = writeSDKLog;
    }

    /**
     * Installs the handler on the calling thread.
     */
    public static void initThreadCrashHandler(boolean writeSDKLog) {
        Thread thread = Thread.currentThread();
        // The old handler is read before it is replaced. Calling this twice on one thread wraps
        // the first wrapper, so the trace is logged twice.
        thread.setUncaughtExceptionHandler(new PbQualeRexCrashHandler(thread.getUncaughtExceptionHandler(), writeSDKLog));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        // The trace is rendered into a StringWriter so that the thread name and the trace go to
        // both sinks as one log entry.
        ex.printStackTrace(new PrintWriter(sw));
        String log = "crash in thread " + thread.getName() + ":\n" + sw;
        PbLog.e(TAG, log);
        if (mWriteSDKLog) {
            QualerexVideoSDK.getInstance().writeLog(SDK_LOG_LEVEL_DEF.SDKLEVEL_CRIT, log);
        }
        // Delegating keeps whatever the earlier handler does, after this logging has run.
        if (mPrevHandler != null) {
            mPrevHandler.uncaughtException(thread, ex);
        }
    }
}
