package com.galrero.stubserver;

import net.minidev.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Priderex device-id service and the security monitor service, on the loopback
 * stand-in server (stubs/data/stubserver/device.properties):
 * - /did/obtain, /did/register: the SDK's device description, signed with the app key
 *   (HMAC-SHA256 hex of "appId|sessionId|time"); the device id is "PD" and 30 hex digits of the
 *   SHA-256 of the app id and the device's fixed traits (Android id, brand, model, device,
 *   build fingerprint, screen). Codes: 0 with deviceId, 104 app id/key wrong, -306 no session.
 *   /did/events takes the SDK's events.
 * - /monitor/verify: app key and signed time (Base64 HMAC-SHA256 of appKey + time under the
 *   secret); the verdict: code 1000, flag bits for the risks the device posted (0x01 debug,
 *   0x02 so hook, 0x04 dex hook, 0x08 VPN, 0x10 hijack, 0x20 repackage), level 0 none, 1 VPN
 *   only, 2 debugging, 3 hooks, hijack or repackage; 1001 unknown key, 1002 bad signature,
 *   1003 a time more than five minutes off. /monitor/appstate and /monitor/crash take reports.
 */
public class PbDeviceEndpoints {
    private final Properties config = new Properties();
    /** device id -> the description it was registered with */
    final Map<String, String> devices = new ConcurrentHashMap<>();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static PbDeviceEndpoints register(PbStubServer server) {
        PbDeviceEndpoints endpoints = new PbDeviceEndpoints();
        server.addHandler("/did/obtain", (p, body) -> endpoints.deviceId(p, body, false));
        server.addHandler("/did/register", (p, body) -> endpoints.deviceId(p, body, true));
        server.addHandler("/did/events", (p, body) -> {
            endpoints.events.add(body);
            return PbIdentityEndpoints.code(0, "ok");
        });
        server.addHandler("/monitor/verify", endpoints::verify);
        server.addHandler("/monitor/appstate", endpoints::report);
        server.addHandler("/monitor/crash", endpoints::report);
        return endpoints;
    }

    PbDeviceEndpoints() {
        try (InputStream in = new FileInputStream(new File(PbIdentityEndpoints.dataDir(), "device.properties"))) {
            config.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // no apps
        }
    }

    // ---- device id ----

    private String deviceId(Map<String, String> p, String body, boolean register) throws Exception {
        String appId = p.get("appId");
        String appKey = config.getProperty("did." + appId);
        if (appKey == null || !hmacHex(appKey, appId + "|" + p.get("sessionId") + "|" + p.get("time")).equals(p.get("sign"))) {
            return PbIdentityEndpoints.code(104, "APPID或者APPKEY不正确");
        }
        String sessionId = p.get("sessionId");
        if (sessionId == null || sessionId.isEmpty()) {
            return PbIdentityEndpoints.code(-306, "SessionId is blank");
        }
        StringBuilder traits = new StringBuilder(appId);
        for (String key : new String[]{"androidId", "brand", "model", "device", "fingerprint", "screen"}) {
            traits.append('|').append(p.get(key));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : PbIdentityEndpoints.sha256(traits.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        String deviceId = "PD" + hex.substring(0, 30);
        if (register) {
            devices.put(deviceId, body);
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("deviceId", deviceId);
        return reply.toJSONString();
    }

    // ---- monitor ----

    private String verify(Map<String, String> p, String body) throws Exception {
        String denied = checkMonitorSign(p);
        if (denied != null) {
            return denied;
        }
        int flag = 0;
        String[] risks = {"debug", "soHook", "dexHook", "vpn", "hijack", "repackage"};
        for (int i = 0; i < risks.length; i++) {
            if ("true".equals(p.get(risks[i]))) {
                flag |= 1 << i;
            }
        }
        int level = (flag & 0x36) != 0 ? 3 : (flag & 0x01) != 0 ? 2 : flag != 0 ? 1 : 0;
        return verdict(1000, level, flag == 0 ? "设备环境正常" : "设备环境存在风险", flag);
    }

    private String report(Map<String, String> p, String body) throws Exception {
        String denied = checkMonitorSign(p);
        if (denied != null) {
            return denied;
        }
        reports.add(body);
        return verdict(1000, 0, "ok", 0);
    }

    private String checkMonitorSign(Map<String, String> p) throws Exception {
        String appKey = p.get("appKey");
        String secret = config.getProperty("monitor." + appKey);
        if (secret == null) {
            return verdict(1001, 0, "appKey无效", 0);
        }
        byte[] mac = hmac(secret, appKey + p.get("time"));
        if (!Base64.getEncoder().encodeToString(mac).equals(p.get("sign"))) {
            return verdict(1002, 0, "签名错误", 0);
        }
        long time;
        try {
            time = Long.parseLong(p.get("time"));
        } catch (NumberFormatException e) {
            time = 0;
        }
        if (Math.abs(System.currentTimeMillis() - time) > 5 * 60 * 1000) {
            return verdict(1003, 0, "请求已过期", 0);
        }
        return null;
    }

    private static String verdict(int code, int level, String message, int flag) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("level", level);
        o.put("message", message);
        o.put("flag", flag);
        return o.toJSONString();
    }

    private static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(text.getBytes("UTF-8"));
    }

    private static String hmacHex(String key, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac(key, text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
