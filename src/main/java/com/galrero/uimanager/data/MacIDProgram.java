/*
 * Reads the device MAC address through several independent static lookups that share no state and
 * leave the choice of fallback to the caller. Each lookup catches failures inside it and reports
 * an empty string, or null from busybox, instead of an address. The interface-based lookups turn
 * raw bytes into text with format. The sysfs lookup goes through readFirstLine, and the busybox
 * lookup runs a shell command through callCmd and cuts the address out of the matching output
 * line.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * The device's MAC address from the sources each Android level allows: WifiInfo, the wlan0
 * interface, /sys/class/net, or "busybox ifconfig". Each gives "" (or null from busybox) when it
 * has none.
 */
public class MacIDProgram {

    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            // A missing manager, missing connection info, a null address or any exception all end
            // in an empty string.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** Android 6: the address of wlan0 read from /sys/class/net. */
    public static String getMacAddress(Context context) {
        return readFirstLine("/sys/class/net/wlan0/address");
    }

    /** The hardware address of the wlan0 interface. */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The first interface named wlan0, in any letter case, decides the result, even
                // when it has no hardware address and format returns an empty string.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                return format(nif.getHardwareAddress());
            }
        } catch (Exception e) {
            // none
        }
        return "";
    }

    /** The hardware address of the first interface that has one. */
    public static String getMachineHardwareAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interfaces with a null or zero-length hardware address format to an empty string
                // and are skipped, so the first interface in enumeration order that has bytes
                // wins.
                String mac = format(nif.getHardwareAddress());
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (Exception e) {
            // none
        }
        return "";
    }

    public static String getLocalMacAddressFromBusybox() {
        String result = callCmd("busybox ifconfig", "HWaddr");
        if (result == null || !result.contains("HWaddr")) {
            return null;
        }
        // The offset 6 is the length of "HWaddr", so everything after the marker is kept, with the
        // surrounding spaces trimmed.
        String mac = result.substring(result.indexOf("HWaddr") + 6).trim();
        return mac.isEmpty() ? null : mac;
    }

    private static String format(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // %02X prints each byte as two upper-case hex digits, and a negative byte as its
            // unsigned value, so the bytes 0x00 and 0xAB become "00:AB".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String readFirstLine(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return "";
        }
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(f));
            String line = r.readLine();
            // Only the first line is used; an empty file gives an empty string and a read error
            // falls through to the catch.
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (r != null) {
                    r.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private static String callCmd(String cmd, String filter) {
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line;
            // Returns the first output line containing the filter, or null when no line does, when
            // the command cannot run or when reading fails.
            while ((line = br.readLine()) != null) {
                if (line.contains(filter)) {
                    br.close();
                    return line;
                }
            }
            br.close();
        } catch (Exception e) {
            // no busybox
        }
        return null;
    }
}
