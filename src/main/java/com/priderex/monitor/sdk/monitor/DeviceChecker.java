/*
 * Runs five checks on this app's own process and package and, as a Runnable, packs their booleans
 * into one Bundle that goes to the handler as message 100. The checks are also public static
 * methods, so RequestTask can call them one by one; isVpnOn is used only that way, since run never
 * calls it. A check answers false when what it reads cannot be read, so failing to look is
 * reported the same as finding nothing. No check keeps state between calls.
 */
package com.priderex.monitor.sdk.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.priderex.monitor.sdk.MonitorContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The local environment checks: a debuggable build or an attached debugger, hooking libraries
 * mapped into the process (so hook), a hooking framework loaded (dex hook), another app's window
 * in front of this one (hijack) and a signing certificate other than the one in the
 * "com.priderex.monitor.sdk.CERT_SHA256" meta-data setting (repackage). Run as a task, it sends
 * the results to the handler as message 100.
 */
public class DeviceChecker implements Runnable {
	/**
	 * Meta-data key read by isRepackaged; its value is compared as hex with colons stripped and
	 * case ignored.
	 */
	public static final String SETTING_CERT = "com.priderex.monitor.sdk.CERT_SHA256";
	/**
	 * Matched as lowercase substrings anywhere in a mapped path, so a line ending
	 * "/x/libedxp_core.so" matches "edxp".
	 */
	private static final String[] HOOK_LIBRARIES = {"frida", "substrate", "xposed", "libriru", "edxp", "lsposed"};
	/**
	 * Looked up by exact class name through the system class loader.
	 */
	private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};

	private final MonitorContext monitorContext;
	private final Handler handler;

	public DeviceChecker(MonitorContext monitorContext, Handler handler) {
		this.monitorContext = monitorContext;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The checks run one after another on the thread running this task, and only then is a
		// single message sent, so the handler receives all five results together.
		Context context = monitorContext.getContext();
		Bundle data = new Bundle();
		data.putBoolean("isDebug", isDebug(context));
		data.putBoolean("soHook", hasSoHook());
		data.putBoolean("dexHook", hasDexHook());
		data.putBoolean("isHijack", isHijacked(context));
		data.putBoolean("rePackage", isRepackaged(context));
		Message msg = handler.obtainMessage(100);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public static boolean isDebug(Context context) {
		// True if the manifest made the app debuggable or a debugger is attached right now; the
		// second part can change from one call to the next.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || Debug.isDebuggerConnected();
	}

	public static boolean hasSoHook() {
		// Each line of /proc/self/maps describes one mapping of this process, with the file path
		// last; try-with-resources closes the reader on every return path.
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String lower = line.toLowerCase(Locale.US);
				for (String lib : HOOK_LIBRARIES) {
					// Only lines ending in ".so" count, so a mapping with no path or a mapped
					// non-library file never matches.
					if (lower.endsWith(".so") && lower.contains(lib)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// no maps to read: nothing found
		}
		return false;
	}

	public static boolean hasDexHook() {
		for (String name : HOOK_CLASSES) {
			try {
				// Passing false keeps the class from being initialized, so finding it runs none of
				// its code; any Throwable, such as ClassNotFoundException, means not found.
				Class.forName(name, false, ClassLoader.getSystemClassLoader());
				return true;
			} catch (Throwable e) {
				// not loaded
			}
		}
		// A fresh Throwable records the current call stack; a frame whose class is in one of these
		// packages means such code is on the path that reached this call.
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			if (element.getClassName().startsWith("de.robv.android.xposed") || element.getClassName().startsWith("com.saurik.substrate")) {
				return true;
			}
		}
		return false;
	}

	/** This app is running but its process is not the one in front. */
	public static boolean isHijacked(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service and a null list both end as not hijacked.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == Process.myPid()) {
				// Only this process's own entry decides: an entry at IMPORTANCE_VISIBLE, for
				// example, yields true.
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// Reached when this process is not in the list.
		return false;
	}

	public static boolean isRepackaged(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String expected = ai.metaData == null ? null : ai.metaData.getString(SETTING_CERT);
			// Without the setting the check is off and never reports a repackage.
			if (expected == null || expected.isEmpty()) {
				return false;
			}
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (pi.signatures == null) {
				// The setting is present but no signatures came back, which counts as repackaged.
				return true;
			}
			for (Signature signature : pi.signatures) {
				// SHA-256 of the encoded certificate, printed as uppercase hex with two digits per
				// byte, so a 32-byte digest gives 64 characters.
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
				StringBuilder hex = new StringBuilder();
				for (byte b : digest) {
					hex.append(String.format("%02X", b & 0xff));
				}
				// The first signature that differs returns true, so every signature must match;
				// "AB:CD" and "abcd" compare equal after the colons go.
				if (!hex.toString().equalsIgnoreCase(expected.replace(":", ""))) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			// Any failure here, such as a package lookup error, answers not repackaged.
			return false;
		}
	}

	/** A VPN interface (tun/ppp) is up. */
	public static boolean isVpnOn() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = ni.getName();
				// Interfaces that are down never count; "pptp" needs its own test because it does
				// not start with "ppp".
				if (ni.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
					return true;
				}
			}
		} catch (Exception e) {
			// no interfaces to read
		}
		return false;
	}
}
