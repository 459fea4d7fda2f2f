/*
 * Has the same method signature as javax.net.ssl.HostnameVerifier, so one can wrap or stand in for
 * the other.
 */
package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.SSLSession;

/**
 * Hostname decision for the HTTPS requests of the web-service module.
 */
public interface PbHostnameVerifierInterceptor {
    boolean verify(String hostname, SSLSession session);
}
