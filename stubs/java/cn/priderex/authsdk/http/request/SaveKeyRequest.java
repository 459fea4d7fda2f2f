package cn.priderex.authsdk.http.request;

import cn.priderex.authsdk.http.HttpRequest;

import net.minidev.json.JSONObject;

/**
 * Stands in for the Priderex auth SDK's key registration: the client's public key, the server's
 * part of the encrypted private key, the user and app, and the public key signed by the private
 * key (proof of possession).
 */
public class SaveKeyRequest extends HttpRequest {
    private final JSONObject body = new JSONObject();

    public SaveKeyRequest(String clientPk, String keyPart, String user, String appId, String sign) {
        body.put("clientPk", clientPk);
        body.put("privateKeyPart", keyPart);
        body.put("user", user);
        body.put("appId", appId);
        body.put("sign", sign);
    }

    @Override
    public String getPath() {
        return "/api/auth/key/save";
    }

    @Override
    public JSONObject getBody() {
        return body;
    }
}
