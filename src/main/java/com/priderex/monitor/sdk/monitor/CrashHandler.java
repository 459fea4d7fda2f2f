/*
 * Captures the default handler in its constructor, so it passes crashes to whatever handler was
 * default when it was built. uncaughtException writes one file per crash and passes the crash on;
 * init, run later, uploads those files on a new thread. appKey and appSecret are static and must
 * be set before init, because each upload body is signed with them.
 */
package com.priderex.monitor.sdk.monitor;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.priderex.monitor.sdk.util.RequestTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporting: an uncaught exception is written to a file under the app's files dir
 * (priderex_crash/) and handed on to the handler that was in place before; init() sends the
 * files of earlier crashes to the monitor server ("/crash") and deletes those it sent.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static String appKey;
	public static String appSecret;

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		this.context = context.getApplicationContext();
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	private File dir() {
		return new File(context.getFilesDir(), "priderex_crash");
	}

	public void init() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = dir().listFiles();
				if (files == null) {
					return;
				}
				for (File file : files) {
					try (FileInputStream in = new FileInputStream(file)) {
						// The file size sets the buffer, and the loop keeps reading because one
						// read call may return fewer bytes.
						byte[] data = new byte[(int) file.length()];
						int off = 0;
						int n;
						while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
							off += n;
						}
						JSONObject body = RequestTask.signed(appKey, appSecret);
						body.put("crash", new String(data, "UTF-8"));
						RequestTask.post(context, "/crash", body);
						// A file is deleted only after post returns without an exception.
						file.delete();
					} catch (Exception e) {
						Log.w("MonitorSdk", "crash report not sent: " + e);
						// The first failure ends the run, leaving this file and later files for
						// the next init.
						return;
					}
				}
			}
		}).start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			File dir = dir();
			dir.mkdirs();
			// The millisecond time in the name keeps the files of separate crashes apart.
			try (FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt"))) {
				out.write(("time=" + TimeUtils.getTimeStr() + "\nthread=" + thread.getName()
						+ "\nmodel=" + Build.MODEL + "\nsdk=" + Build.VERSION.SDK_INT + "\n" + trace).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			// the crash is still handed on
		}
		// The earlier handler still receives the crash, after the file has been written.
		if (previous != null && previous != this) {
			previous.uncaughtException(thread, ex);
		}
	}
}
