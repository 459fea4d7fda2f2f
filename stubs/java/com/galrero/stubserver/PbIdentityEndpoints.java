package com.galrero.stubserver;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the Priderex identity-check service and the broker's face-compare service, on
 * the loopback stand-in server (stubs/data/stubserver/identity.properties):
 * - /api/txn/register, /api/txn/query: HMAC-signed (headers x-hmac-auth-date/-signature/-appid,
 *   HMAC-SHA256 with the app key over "data=<body>&x-hmac-auth-date=<date>"), payload AES-ECB
 *   under aesKey; register opens a transaction and answers its token, query answers the identity
 *   the SDK submitted for it. Replies: {"status":-100,"aesData":AES({"status":0,...})}.
 * - /api/txn/submit: the auth SDK's own step: the card and face of a transaction; the card number
 *   must pass its check digit and a face must be there.
 * - /mhall-web-server//ocr/faceCompare: a token (header) and realImgBase64; passes when the picture
 *   is the face on file.
 * - /api/auth/key/save, /api/auth/key/query, /api/auth/sign: fingerprint keys: the server's part of
 *   a user's encrypted private key with the public key (checked by its signature), a challenge,
 *   and the check of the challenge's signature.
 */
public class PbIdentityEndpoints {
    static final String FACE_COMPARE = "/mhall-web-server//ocr/faceCompare";

    private final Properties config = new Properties();
    /** token -> transaction (appId, txntype, and the identity once submitted) */
    final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
    /** appId|user -> {clientPk, privateKeyPart} */
    final Map<String, JSONObject> keys = new ConcurrentHashMap<>();
    /** session sign -> {appId, user, envelope} */
    private final Map<String, JSONObject> keySessions = new ConcurrentHashMap<>();

    public static PbIdentityEndpoints register(PbStubServer server) {
        PbIdentityEndpoints endpoints = new PbIdentityEndpoints();
        server.addHandler("/api/txn/register", endpoints::txnRegister);
        server.addHandler("/api/txn/query", endpoints::txnQuery);
        server.addHandler("/api/txn/submit", endpoints::txnSubmit);
        server.addHandler(FACE_COMPARE, endpoints::faceCompare);
        server.addHandler("/api/auth/key/save", endpoints::keySave);
        server.addHandler("/api/auth/key/query", endpoints::keyQuery);
        server.addHandler("/api/auth/sign", endpoints::sign);
        return endpoints;
    }

    PbIdentityEndpoints() {
        try (InputStream in = new FileInputStream(new File(dataDir(), "identity.properties"))) {
            config.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // no apps, no face on file
        }
    }

    static File dataDir() {
        String dir = System.getProperty("pb.stub.data");
        return dir != null ? new File(dir) : new File("stubs/data/stubserver");
    }

    // ---- identity transactions ----

    private String txnRegister(Map<String, String> p, String body) throws Exception {
        JSONObject request = signedPayload(p, body);
        if (request == null) {
            return status(401, "签名校验失败");
        }
        String type = request.getAsString("txntype");
        if (type == null || type.isEmpty()) {
            return status(400, "缺少交易类型");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject txn = new JSONObject();
        txn.put("appId", p.get("header.x-hmac-auth-appid"));
        txn.put("txntype", type);
        transactions.put(token, txn);
        JSONObject data = new JSONObject();
        data.put("token", token);
        JSONObject inner = new JSONObject();
        inner.put("status", 0);
        inner.put("data", data.toJSONString());
        return encrypted(inner);
    }

    private String txnQuery(Map<String, String> p, String body) throws Exception {
        JSONObject request = signedPayload(p, body);
        if (request == null) {
            return status(401, "签名校验失败");
        }
        JSONObject txn = transactions.get(String.valueOf(request.getAsString("token")));
        JSONObject inner = new JSONObject();
        if (txn == null) {
            inner.put("status", 1);
            inner.put("message", "交易不存在");
        } else if (!(txn.get("identity") instanceof JSONObject)) {
            inner.put("status", 2);
            inner.put("message", "认证未完成");
        } else {
            inner.put("status", 0);
            inner.put("txntype", txn.getAsString("txntype"));
            inner.putAll((JSONObject) txn.get("identity"));
        }
        return encrypted(inner);
    }

    private String txnSubmit(Map<String, String> p, String body) {
        JSONObject txn = transactions.get(String.valueOf(p.get("token")));
        if (txn == null) {
            return code(1, "交易不存在");
        }
        String name = p.get("name");
        String cardId = p.get("cardId");
        if (name == null || name.isEmpty() || cardId == null) {
            return code(2, "身份信息不完整");
        }
        if (!validCardId(cardId)) {
            return code(3, "身份证号码无效");
        }
        String face = p.get("face");
        if (face == null || face.isEmpty()) {
            return code(4, "未检测到人脸");
        }
        JSONObject identity = new JSONObject();
        for (String key : new String[]{"name", "cardId", "sex", "folk", "birthday", "address", "authority",
                "validateFrom", "validateTo"}) {
            identity.put(key, p.get(key));
        }
        txn.put("identity", identity);
        return code(0, "认证通过");
    }

    /** GB 11643 check digit of an 18-digit resident ID number. */
    static boolean validCardId(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    // ---- face compare ----

    private String faceCompare(Map<String, String> p, String body) throws Exception {
        JSONObject reply = new JSONObject();
        String token = p.containsKey("header.token") ? p.get("header.token") : p.get("token");
        byte[] picture = null;
        try {
            picture = Base64.getDecoder().decode(String.valueOf(p.get("realImgBase64")));
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        if (token == null || token.isEmpty() || "null".equals(token)) {
            reply.put("errcode", "401");
            reply.put("errmsg", "token无效");
        } else if (picture == null || picture.length == 0) {
            reply.put("errcode", "-1");
            reply.put("errmsg", "图片为空");
        } else {
            File onFile = new File(dataDir(), config.getProperty("faceFile", "face.png"));
            // Passes only when the picture's bytes hash (SHA-256) to the same value as the whole
            // face file on record, so any re-encoded or different photo of the same face fails;
            // similarity is then one of two fixed strings, "98.50" or "12.00". A real face
            // comparison instead scores how alike the faces in the two images are.
            boolean same = onFile.isFile() && Arrays.equals(sha256(Files.readAllBytes(onFile.toPath())), sha256(picture));
            JSONObject result = new JSONObject();
            result.put("similarity", same ? "98.50" : "12.00");
            result.put("pass", same ? "1" : "0");
            reply.put("errcode", "0");
            reply.put("errmsg", same ? "人脸比对通过" : "人脸比对未通过");
            reply.put("body", result);
        }
        return reply.toJSONString();
    }

    // ---- fingerprint keys ----

    private String keySave(Map<String, String> p, String body) throws Exception {
        String clientPk = p.get("clientPk");
        String part = p.get("privateKeyPart");
        if (clientPk == null || part == null || p.get("user") == null) {
            return code(2, "参数错误");
        }
        if (!verify(clientPk, clientPk, p.get("sign"))) {
            return code(1, "签名校验失败");
        }
        JSONObject key = new JSONObject();
        key.put("clientPk", clientPk);
        key.put("privateKeyPart", part);
        keys.put(p.get("appId") + "|" + p.get("user"), key);
        return code(0, "保存成功");
    }

    private String keyQuery(Map<String, String> p, String body) {
        JSONObject key = keys.get(p.get("appId") + "|" + p.get("user"));
        if (key == null) {
            return code(1, "用户未注册指纹密钥");
        }
        String envelope = UUID.randomUUID().toString();
        String sessionSign = UUID.randomUUID().toString().replace("-", "");
        JSONObject session = new JSONObject();
        session.put("key", p.get("appId") + "|" + p.get("user"));
        session.put("envelope", envelope);
        keySessions.put(sessionSign, session);
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("privateKeyPart", key.getAsString("privateKeyPart"));
        reply.put("envelope", envelope);
        reply.put("sign", sessionSign);
        return reply.toJSONString();
    }

    private String sign(Map<String, String> p, String body) throws Exception {
        JSONObject session = keySessions.remove(String.valueOf(p.get("sign")));
        if (session == null) {
            return code(2, "会话无效");
        }
        JSONObject key = keys.get(session.getAsString("key"));
        String pin = p.get("pin");
        if (key == null || pin == null || pin.isEmpty()
                || !verify(key.getAsString("clientPk"), session.getAsString("envelope"), p.get("hash"))) {
            return code(1, "签名校验失败");
        }
        return code(0, "认证成功");
    }

    // ---- helpers ----

    /** The decrypted payload of a signed request, or null when the app or signature is wrong. */
    private JSONObject signedPayload(Map<String, String> p, String body) throws Exception {
        String appKey = config.getProperty("app." + p.get("header.x-hmac-auth-appid"));
        String date = p.get("header.x-hmac-auth-date");
        if (appKey == null || date == null) {
            return null;
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("data", body);
        signed.put("x-hmac-auth-date", date);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(sb.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        if (!hex.toString().equals(p.get("header.x-hmac-auth-signature"))) {
            return null;
        }
        Object payload = JSONValue.parse(aes(Cipher.DECRYPT_MODE, p.get("data")));
        return payload instanceof JSONObject ? (JSONObject) payload : new JSONObject();
    }

    private String encrypted(JSONObject inner) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("status", -100);
        reply.put("aesData", aes(Cipher.ENCRYPT_MODE, inner.toJSONString()));
        return reply.toJSONString();
    }

    private String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(config.getProperty("aesKey", "").getBytes("UTF-8"), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static boolean verify(String publicKey, String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String status(int status, String message) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("message", message);
        return o.toJSONString();
    }

    static String code(int code, String message) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("message", message);
        return o.toJSONString();
    }
}
