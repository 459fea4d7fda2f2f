package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;

import net.minidev.json.JSONObject;

/**
 * Stands in for the Priderex auth SDK's signing step: the envelope signed with the user's
 * private key, the PIN, and the session sign from the key query.
 */
public class SignRequest extends HttpRequest {
    private final JSONObject body = new JSONObject();

    public SignRequest(String hash, String pin, String sign) {
        body.put("hash", hash);
        body.put("pin", pin);
        body.put("sign", sign);
    }

    @Override
    public String getPath() {
        return "/api/auth/sign";
    }

    @Override
    public JSONObject getBody() {
        return body;
    }
}
