/*
 * Appends "key":value pairs to a growing body and wraps it in braces on output; keys are escaped
 * with json-smart's JSONValue.escape.
 */
package com.galrero.commutils.fileutils;

import net.minidev.json.JSONValue;

/**
 * Builds the text of a JSON object key by key: put(key, value, isJson) writes value as a JSON
 * string, or as it stands when isJson is true (a nested object or array text).
 */
public class PbJSONObject {
    private final StringBuilder mBody = new StringBuilder();

    public void put(String key, String value, boolean isJson) {
        // A comma precedes every pair but the first; a repeated key is written twice.
        if (mBody.length() > 0) {
            mBody.append(',');
        }
        mBody.append('"').append(JSONValue.escape(key)).append("\":");
        if (isJson) {
            // A null or empty JSON value becomes the literal null instead of leaving an invalid
            // pair.
            mBody.append(value == null || value.isEmpty() ? "null" : value);
        } else {
            mBody.append('"').append(JSONValue.escape(value == null ? "" : value)).append('"');
        }
    }

    public void put(String key, String value) {
        put(key, value, false);
    }

    public String getString() {
        return "{" + mBody + "}";
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
