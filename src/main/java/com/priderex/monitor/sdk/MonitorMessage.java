/*
 * A plain data holder with public fields and no logic; which group of flags is filled depends on
 * whether the result came from the server or from the local checks.
 */
package com.priderex.monitor.sdk;

/**
 * A result of MonitorSdk: the server's verdict (code 1000 = passed, level, message and the risks
 * it found: debugMode ... bootBySystem) or the local checks (type "Monitor", the *Detected flags).
 */
public class MonitorMessage {
	public int code;
	public int level;
	public String message;
	public String type;

	public boolean debugDetected;
	public boolean soHookDetected;
	public boolean dexHookDetected;
	public boolean hijackDetected;
	public boolean repackageDetected;

	public boolean debugMode;
	public boolean soHook;
	public boolean dexHook;
	public boolean vpn;
	public boolean hijack;
	public boolean repackage;
	public boolean bootBySystem;
}
