package com.galrero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the HTTP servers the app reaches by URL: the cloud-certification web service
 * (/certification_WebService/login, checkRegister, changePwd, getCode, registerByCode,
 * getOtpByCode) and the broker's account-opening channel service (/channel). Loopback only, state
 * in memory (accounts seeded from stubs/data/stubserver). Port: system property "pb.stub.port",
 * default 18080. One handler per path: other parts add theirs with {@link #addHandler} (request
 * headers reach a handler as params "header.<lower-case name>"); the identity, device-id and
 * monitor services are PbIdentityEndpoints and PbDeviceEndpoints, the news service PbNewsEndpoints,
 * the cloud-trade REST service PbCloudTradeStub.
 * Run alone with: java com.galrero.stubserver.PbStubServer
 */
public class PbStubServer {
    public static final String PORT_PROPERTY = "pb.stub.port";
    public static final int DEFAULT_PORT = 18080;
    public static final String CERTIFY = "/certification_WebService/";

    private static PbStubServer instance;

    private final HttpServer server;
    /** loginName -> password */
    final Map<String, String> users = new ConcurrentHashMap<>();
    /** loginName -> uid */
    final Map<String, String> uids = new ConcurrentHashMap<>();
    /** token -> loginName */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** graphic code id -> code text */
    final Map<String, String> graphicCodes = new ConcurrentHashMap<>();
    /** loginName -> OTP last sent */
    final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Properties channels = new Properties();
    private final Random random = new Random();

    public interface Handler {
        /**
         * Returns the response body (JSON, or an HTML page: one starting with '<'); query and
         * form/JSON body fields are in params.
         */
        String handle(Map<String, String> params, String body) throws Exception;
    }

    /** Starts the server once per process (later calls return it). */
    public static synchronized PbStubServer start() throws IOException {
        if (instance == null) {
            instance = new PbStubServer(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        }
        return instance;
    }

    public static int port() {
        return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
    }

    /** http://127.0.0.1:PORT + path */
    public static String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    private PbStubServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        addHandler(CERTIFY + "login", this::login);
        addHandler(CERTIFY + "checkRegister", this::checkRegister);
        addHandler(CERTIFY + "changePwd", this::changePwd);
        addHandler(CERTIFY + "getCode", this::getCode);
        addHandler(CERTIFY + "registerByCode", p -> sendOtp(p, false));
        addHandler(CERTIFY + "getOtpByCode", p -> sendOtp(p, true));
        addHandler("/channel", this::channel);
        addHandler("/echo", (p, body) -> body);
        PbIdentityEndpoints.register(this);
        PbDeviceEndpoints.register(this);
        PbNewsEndpoints.register(this);
        server.createContext(PbCloudTradeStub.PATH, new PbCloudTradeStub(tokens, uids));
        server.start();
    }

    public void addHandler(String path, final Handler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] out;
                int status = 200;
                try {
                    String body = readAll(ex.getRequestBody());
                    Map<String, String> params = new HashMap<>();
                    parseForm(ex.getRequestURI().getRawQuery(), params);
                    for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                        params.put("header." + h.getKey().toLowerCase(), h.getValue().get(0));
                    }
                    Object json = body.trim().startsWith("{") ? JSONValue.parse(body) : null;
                    if (json instanceof JSONObject) {
                        for (Map.Entry<String, Object> e : ((JSONObject) json).entrySet()) {
                            params.put(e.getKey(), String.valueOf(e.getValue()));
                        }
                    } else {
                        parseForm(body, params);
                    }
                    out = handler.handle(params, body).getBytes("UTF-8");
                } catch (Exception e) {
                    status = 500;
                    out = String.valueOf(e).getBytes("UTF-8");
                }
                ex.getResponseHeaders().set("Content-Type",
                        (out.length > 0 && out[0] == '<' ? "text/html" : "application/json") + ";charset=UTF-8");
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    private interface SimpleHandler extends Handler {
        String handle(Map<String, String> params) throws Exception;

        @Override
        default String handle(Map<String, String> params, String body) throws Exception {
            return handle(params);
        }
    }

    private void addHandler(String path, SimpleHandler handler) {
        addHandler(path, (Handler) handler);
    }

    public void stop() {
        server.stop(0);
        synchronized (PbStubServer.class) {
            instance = null;
        }
    }

    // ---- cloud certification ----

    private String login(Map<String, String> p) {
        String name = p.get("loginName");
        JSONObject user = new JSONObject();
        String pwd = name == null ? null : users.get(name);
        if (pwd != null && pwd.equals(p.get("pwd"))) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, name);
            user.put("returnFlag", 0);
            user.put("token", token);
            user.put("loginName", name);
            user.put("uid", uids.get(name));
            user.put("userId", uids.get(name));
            user.put("loginType", p.containsKey("loginType") ? p.get("loginType") : "0");
            user.put("phone", name);
            // token issued now (yyyyMMddHHmmssSSS as a number), valid for 120 minutes
            user.put("tokenBeginTime", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
            user.put("tokenActiveTime", 120);
        } else {
            user.put("returnFlag", -1);
            // the app shows loginName as the error text of a failed login
            user.put("loginName", "用户名或密码错误");
        }
        JSONObject root = new JSONObject();
        root.put("loginUser", user);
        return root.toJSONString();
    }

    private String checkRegister(Map<String, String> p) {
        String name = p.get("loginName");
        if (name == null || name.isEmpty() || p.get("pwd") == null) {
            return result(-1, "参数错误");
        }
        if (users.containsKey(name)) {
            return result(-2, "用户已注册");
        }
        String otp = otps.get(name);
        if (otp == null || !otp.equals(p.get("OTP"))) {
            return result(-3, "验证码错误");
        }
        otps.remove(name);
        users.put(name, p.get("pwd"));
        uids.put(name, String.valueOf(100000 + users.size()));
        return result(0, "注册成功");
    }

    private String changePwd(Map<String, String> p) {
        String name = p.get("loginName");
        if (name == null || !users.containsKey(name)) {
            return result(-1, "用户不存在");
        }
        String otp = otps.get(name);
        if (otp == null || !otp.equals(p.get("OTP"))) {
            return result(-3, "验证码错误");
        }
        otps.remove(name);
        users.put(name, p.get("pwd"));
        return result(0, "密码已重置");
    }

    /** A graphic code; the stand-in returns its text in place of the picture. */
    private String getCode(Map<String, String> p) {
        String codeId = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", random.nextInt(10000));
        graphicCodes.put(codeId, code);
        JSONObject o = new JSONObject();
        o.put("returnFlag", 0);
        o.put("codeId", codeId);
        o.put("code", code);
        return o.toJSONString();
    }

    /** Checks the graphic code and "sends" an OTP by SMS; the stand-in returns it in the reply. */
    private String sendOtp(Map<String, String> p, boolean mustExist) {
        String name = p.get("loginName");
        String expected = graphicCodes.remove(String.valueOf(p.get("codeId")));
        if (expected == null || !expected.equals(p.get("code"))) {
            return result(-3, "图形验证码错误");
        }
        if (name == null || name.isEmpty() || (mustExist && !users.containsKey(name))) {
            return result(-1, "用户不存在");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(name, otp);
        JSONObject o = new JSONObject();
        o.put("returnFlag", 0);
        o.put("message", "验证码已发送");
        o.put("OTP", otp);
        return o.toJSONString();
    }

    private static String result(int flag, String message) {
        JSONObject o = new JSONObject();
        o.put("returnFlag", flag);
        o.put("message", message);
        return o.toJSONString();
    }

    // ---- account-opening channel service ----

    /**
     * {"phone":..} answers {"data":{"channelId","crmDeptId"}}; {"func":"5","data":"{\"phone\":..}"}
     * answers {"func":5,"data":{"result":[{"CHANNEL_ID","ORG_ID"}]}}.
     */
    private String channel(Map<String, String> p) {
        String func = p.get("func");
        String phone = p.get("phone");
        if (func != null) {
            Object data = JSONValue.parse(String.valueOf(p.get("data")));
            phone = data instanceof JSONObject ? ((JSONObject) data).getAsString("phone") : null;
        }
        if (phone == null || phone.isEmpty()) {
            throw new IllegalArgumentException("no phone");
        }
        String[] entry = channels.getProperty(phone, channels.getProperty("default", ",")).split(",", -1);
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        if (func != null) {
            JSONObject item = new JSONObject();
            item.put("ORG_ID", entry[0]);
            item.put("CHANNEL_ID", entry[1]);
            JSONArray result = new JSONArray();
            result.add(item);
            data.put("result", result);
            root.put("func", Integer.parseInt(func));
        } else {
            data.put("crmDeptId", entry[0]);
            data.put("channelId", entry[1]);
        }
        root.put("data", data);
        return root.toJSONString();
    }

    // ---- helpers ----

    private void loadData() throws IOException {
        File dir = dataDir();
        Properties accounts = new Properties();
        load(accounts, new File(dir, "certify_users.properties"));
        for (String name : accounts.stringPropertyNames()) {
            users.put(name, accounts.getProperty(name));
            uids.put(name, String.valueOf(100000 + users.size()));
        }
        load(channels, new File(dir, "channels.properties"));
    }

    /** stubs/data/stubserver under the working directory, or the "pb.stub.data" property. */
    private static File dataDir() {
        String dir = System.getProperty("pb.stub.data");
        return dir != null ? new File(dir) : new File("stubs/data/stubserver");
    }

    private static void load(Properties props, File file) throws IOException {
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(new java.io.InputStreamReader(in, "UTF-8"));
            }
        }
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("PbStubServer listening on " + url("/"));
        Thread.currentThread().join();
    }
}
