/*
 * Declares the same three methods as javax.net.ssl.X509TrustManager. The two check methods declare
 * CertificateException as the way to reject a chain.
 */
package com.galrero.h5browser.engine.interfaces.ws;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Certificate checks for the HTTPS requests of the web-service module.
 */
public interface PbTrustManagerInterceptor {
    void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    X509Certificate[] getAcceptedIssuers();
}
