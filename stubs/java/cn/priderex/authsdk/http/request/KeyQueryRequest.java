package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;

import net.minidev.json.JSONObject;

/**
 * Stands in for the Priderex auth SDK's key query: the server answers with its part of the
 * user's encrypted private key, an envelope (a challenge to sign) and the sign of this session.
 */
public class KeyQueryRequest extends HttpRequest {
    private final JSONObject body = new JSONObject();
    private String privateKeyPart;
    private String envelope;
    private String sign;

    public KeyQueryRequest(String user, String appId) {
        body.put("user", user);
        body.put("appId", appId);
    }

    @Override
    public String getPath() {
        return "/api/auth/key/query";
    }

    @Override
    public JSONObject getBody() {
        return body;
    }

    @Override
    protected void parse(JSONObject reply) {
        super.parse(reply);
        privateKeyPart = reply.getAsString("privateKeyPart");
        envelope = reply.getAsString("envelope");
        sign = reply.getAsString("sign");
    }

    public String getPrivateKeyPart() {
        return privateKeyPart;
    }

    public String getEnvelope() {
        return envelope;
    }

    public String getSign() {
        return sign;
    }
}
