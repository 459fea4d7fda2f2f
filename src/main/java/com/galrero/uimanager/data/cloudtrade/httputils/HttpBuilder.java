/*
 * Connection factory for BaseHttpBuilder: it opens an HttpURLConnection for the url and asks for
 * the response to be read.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The request body builder for http and https urls (https with the platform's default trust).
 */
public class HttpBuilder extends BaseHttpBuilder<HttpURLConnection> {

    public HttpBuilder(String url) {
        super(url);
    }

    public HttpBuilder(String url, Map<String, String> paramMap) {
        super(url, paramMap);
    }

    @Override
    protected boolean isDoInput() {
        return true;
    }

    @Override
    protected HttpURLConnection getHttpConn(String urlStr) throws Exception {
        return (HttpURLConnection) new URL(urlStr).openConnection();
    }
}
