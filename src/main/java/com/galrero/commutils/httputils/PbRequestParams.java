/*
 * Collects key-value pairs in insertion order and writes them as one URL-encoded query string for
 * PbAsyncHttpClient's GET URLs and POST bodies.
 */
package com.galrero.commutils.httputils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request, sent URL-encoded (application/x-www-form-urlencoded).
 */
public class PbRequestParams {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public PbRequestParams() {
    }

    public void put(String key, String value) {
        // Null keys or values are ignored; putting a key again replaces its value but keeps its
        // first position.
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public void remove(String key) {
        mParams.remove(key);
    }

    /**
     * No pairs gives "".
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as "+", so "a b" gives "a+b".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
