package cn.priderex.authsdk.http;

import net.minidev.json.JSONObject;

/**
 * Stands in for the Priderex auth SDK's request base: a path on the SDK's server, a JSON body,
 * and the reply's "code" (0 = done) and "message".
 */
public abstract class HttpRequest {
    private int code = -1;
    private String message;

    public abstract String getPath();

    public abstract JSONObject getBody();

    /** Reads the reply; subclasses take their own fields. */
    protected void parse(JSONObject reply) {
        Number c = reply.getAsNumber("code");
        code = c == null ? -1 : c.intValue();
        message = reply.getAsString("message");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
