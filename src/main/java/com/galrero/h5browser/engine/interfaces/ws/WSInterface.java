/*
 * Declares the request entry point and two setters that install hostname and certificate
 * interceptors for HTTPS requests made through the module.
 */
package com.galrero.h5browser.engine.interfaces.ws;

/**
 * The web-service module offered to H5 pages (JS object "pbWS"): HTTP(S) requests answered later
 * as 3001 (body) or 3002 (failure), and the TLS policy hooks.
 */
public interface WSInterface {
    int httpOrHttpsRequest(String url, String method, String data, int mode);

    void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor);

    void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor);
}
