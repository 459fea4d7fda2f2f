/*
 * Runs HTTP and HTTPS GET or POST requests that page JavaScript asks for, on a background thread,
 * and reports each outcome to the module's handler as a message. httpOrHttpsRequest checks the
 * mode and method, then builds a runnable carrying the url, body, content mode, handler and any
 * interceptors set earlier, and queues it on the shared single-thread executor. The runnable opens
 * the connection, writes the body for POST, reads the whole response and sends what 3001 with the
 * text, or what 3002 on any exception. For HTTPS, PbTrustManager and PbHostnameVerifier pass
 * certificate and hostname checks to the interceptors when present and to the platform defaults
 * otherwise.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.engine.interfaces.ws.PbHostnameVerifierInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.PbTrustManagerInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PbWSImpl extends PbBaseModule implements WSInterface {
    private final String logTag = "PbWebService";

    // Shared by all instances so requests run one after another
    private static volatile ExecutorService executor;

    /**
     * Set only through setTrustManagerIntercepter, which ignores null, so once set it stays until
     * another non-null interceptor replaces it.
     */
    private PbTrustManagerInterceptor trustManagerInterceptor;

    /**
     * Same rule as the trust manager field: a null passed to setNameVerifierIntercepter leaves the
     * current value in place.
     */
    private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;

    /**
     * Double-checked locking: the first instance creates the executor and later instances reuse
     * it. The volatile field makes a fully built executor visible to other threads. Nothing here
     * shuts it down.
     */
    public PbWSImpl(PbEngine engine) {
        super(engine);
        if (executor == null) {
            synchronized (PbWSImpl.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WS;
    }

    @Override
    @JavascriptInterface
    public int httpOrHttpsRequest(String url, String method, String data, int mode) {
        if (!isModuleValid())
            return -1;

        if (mode == 0 || mode == 1) {
            if ("get".equalsIgnoreCase(method) || "post".equalsIgnoreCase(method)) {
                // The interceptors are copied into the request now, so a later call to a setter
                // does not change requests already waiting in the queue.
                httpOrHttpsRequest web = new httpOrHttpsRequest(url, method, data, mode, this.getHandler());
                if (hostnameVerifierInterceptor != null)
                    web.setHostnameVerifierInterceptor(this.hostnameVerifierInterceptor);
                if (trustManagerInterceptor != null)
                    web.setTrustManagerInterceptor(this.trustManagerInterceptor);
                // Runs after every request queued before it, on the single executor thread; this
                // method returns before any network work starts.
                executor.execute(web);
                return 0;
            }
        }
        return -1;
    }

    @Override
    public void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor) {
        if (null == interceptor)
            return;

        hostnameVerifierInterceptor = interceptor;
    }

    @Override
    public void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor) {
        if (null == interceptor)
            return;

        trustManagerInterceptor = interceptor;
    }

    /**
     * Hostname verifier built fresh for each HTTPS request; it starts with no interceptor and gets
     * one through setInterceptor, which ignores null.
     */
    private static class PbHostnameVerifier implements HostnameVerifier {
        private PbHostnameVerifierInterceptor hi;

        public PbHostnameVerifier() {
        }

        public PbHostnameVerifier(PbHostnameVerifierInterceptor hi) {
            this.hi = hi;
        }

        public void setInterceptor(PbHostnameVerifierInterceptor interceptor) {
            if (interceptor != null) {
                this.hi = interceptor;
            }
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (hi != null) {
                return hi.verify(hostname, session);
            }
            // Without an interceptor fall back to the platform's hostname check
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Trust manager installed in each HTTPS request's SSLContext, so every certificate check for
     * that connection passes through here; with no interceptor it delegates to the system trust
     * manager.
     */
    private static class PbTrustManager implements X509TrustManager {
        private PbTrustManagerInterceptor ti;

        public PbTrustManager() {

        }

        public PbTrustManager(PbTrustManagerInterceptor ti) {
            if (ti != null) {
                this.ti = ti;
            }
        }

        public void setInterceptor(PbTrustManagerInterceptor interceptor) {
            if (interceptor != null) {
                this.ti = interceptor;
            }
        }

        // The system's trust manager, used when no interceptor is set
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            // A null KeyStore makes the factory load the platform's default trust anchors. The
            // first X509TrustManager in the list is returned. It is rebuilt on every call, so each
            // check pays the factory setup again. Security errors are rewrapped so they fit the
            // CertificateException throws clause.
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without an interceptor, the check and any CertificateException it throws come from
            // the system trust manager.
            if (ti == null) {
                defaultTrustManager().checkClientTrusted(chain, authType);
                return;
            }

            ti.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A CertificateException thrown here aborts the TLS handshake, which the request
            // reports as 3002.
            if (ti == null) {
                defaultTrustManager().checkServerTrusted(chain, authType);
                return;
            }

            ti.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // This method cannot throw a checked exception, so a failure to build the default
            // manager yields an empty issuer list instead.
            if (ti == null) {
                try {
                    return defaultTrustManager().getAcceptedIssuers();
                } catch (CertificateException e) {
                    return new X509Certificate[0];
                }
            }

            return ti.getAcceptedIssuers();
        }
    }

    /**
     * One queued request. Its fields are fixed at construction, except the two interceptors, which
     * are set before it is handed to the executor.
     */
    private static class httpOrHttpsRequest implements Runnable {
        private final String url;
        private final String method;
        private final int contentType;
        private final String body;
        private final Handler handler;
        private PbTrustManagerInterceptor trustManagerInterceptor;
        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor;

        public void setTrustManagerInterceptor(PbTrustManagerInterceptor interceptor) {
            this.trustManagerInterceptor = interceptor;
        }

        public void setHostnameVerifierInterceptor(PbHostnameVerifierInterceptor interceptor) {
            this.hostnameVerifierInterceptor = interceptor;
        }

        public httpOrHttpsRequest(String url, String method, String data, int contentType, Handler handler) {
            this.url = url;
            // setRequestMethod is case-sensitive, so the already validated "Post" or "get" becomes
            // "POST" or "GET". The method is non-null here because the caller compared it before
            // building this object.
            this.method = method.toUpperCase();
            this.body = data;
            this.handler = handler;
            this.contentType = contentType;
        }

        private BufferedReader openResponseReader(HttpURLConnection conn)
            throws IOException {
            // The response is always decoded as UTF-8, whatever charset the server declares. For
            // error status codes HttpURLConnection throws from getInputStream, so those responses
            // end up as 3002.
            return new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        }

        @Override
        public void run() {
            if (url.startsWith("http://")) {
                HttpURLConnection conn = null;
                BufferedOutputStream bos = null;
                BufferedReader reader = null;
                if (method.equalsIgnoreCase("post")) {
                    try {
                        URL post_url = new URL(url);
                        conn = (HttpURLConnection)post_url.openConnection();
                        // Only connecting is bounded, to 10000 ms; no read timeout is set, so a
                        // stalled response holds the shared thread and delays every queued
                        // request.
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod(method);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setInstanceFollowRedirects(true);
                        // Mode 1 gives the form type and any other value gives JSON; the caller
                        // only lets 0 or 1 through, so 0 means JSON.
                        String mType = (contentType == 1) ? "application/x-www-form-urlencoded" : "application/json";
                        conn.setRequestProperty("Content-Type", mType);
                        // Connecting before getOutputStream applies the headers set above; they
                        // cannot be changed once the connection is open.
                        conn.connect();
                        bos = new BufferedOutputStream(conn.getOutputStream());
                        // The body is sent exactly as given, so "a=1&b=2" keeps its separators; a
                        // null body throws here and is reported as 3002.
                        bos.write(body.getBytes("utf-8"));
                        bos.flush();
                        reader = openResponseReader(conn);
                        int content = -1;
                        StringBuilder sb = new StringBuilder();
                        // Reading one char at a time from the buffered reader keeps UTF-16 units
                        // as they are, so the text is rebuilt exactly, surrogate pairs included.
                        while ((content = reader.read()) != -1) {
                            sb.append((char)content);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        // The StringBuilder itself is passed as obj, not a String, so the handler
                        // must convert it.
                        msg.obj = sb;
                        msg.sendToTarget();
                    }catch(Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        // Runs on success and on failure, so the connection and both streams are
                        // released before the thread takes the next request.
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(bos, reader);
                    }
                }
                // GET sends no body; any data passed with it is ignored, and no Content-Type is
                // set.
                if (method.equalsIgnoreCase("get")) {
                    try {
                        URL getUrl=new URL(url);
                        conn = (HttpURLConnection) getUrl.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod(method);
                        conn.connect();
                        reader = openResponseReader(conn);
                        int content = -1;
                        StringBuilder sb = new StringBuilder();
                        while ((content = reader.read()) != -1) {
                            sb.append((char)content);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;
                        msg.sendToTarget();
                    }catch(Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(reader);
                    }
                }
            }
            else if (url.startsWith("https://"))  {
                // New per request and given the interceptors captured at queue time, so concurrent
                // changes in the module cannot affect a connection already under way.
                PbTrustManager ptm = new PbTrustManager();
                PbHostnameVerifier hv = new PbHostnameVerifier();
                if (hostnameVerifierInterceptor != null)
                    hv.setInterceptor(hostnameVerifierInterceptor);
                if (trustManagerInterceptor != null)
                    ptm.setInterceptor(trustManagerInterceptor);

                BufferedReader reader = null;
                HttpsURLConnection con = null;
                BufferedOutputStream bos = null;
                if (method.equalsIgnoreCase("post")) {
                    try {
                        TrustManager[] tm = {ptm};
                        // A new context per request with ptm as its only trust manager. The null
                        // key manager argument means no client certificate is offered.
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        SSLSocketFactory ssf = sslContext.getSocketFactory();
                        URL postUrl = new URL(url);
                        con = (HttpsURLConnection)postUrl.openConnection();
                        con.setConnectTimeout(10000);
                        con.setRequestMethod(method);
                        // The socket factory and verifier are set on this connection only, leaving
                        // the process-wide HttpsURLConnection defaults untouched.
                        con.setSSLSocketFactory(ssf);
                        con.setHostnameVerifier(hv);
                        con.setDoOutput(true);
                        con.setDoInput(true);
                        con.setUseCaches(false);
                        String mType = (contentType == 1) ? "application/x-www-form-urlencoded" : "application/json";
                        con.setRequestProperty("Content-Type", mType);
                        con.connect();
                        bos = new BufferedOutputStream(con.getOutputStream());
                        // The body is sent exactly as given; a null body throws here and is
                        // reported as 3002.
                        bos.write(body.getBytes("utf-8"));
                        bos.flush();
                        reader = openResponseReader(con);
                        int content = -1;
                        StringBuilder sb = new StringBuilder();
                        while ((content = reader.read()) != -1) {
                            sb.append((char)content);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;
                        msg.sendToTarget();
                    }catch(Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        PbH5Utils.closeConnection(con);
                        // Closed in the finally block so a failed handshake or read still releases
                        // the connection before the next queued request runs.
                        PbH5Utils.closeStream(reader, bos);
                    }
                }
                if (method.equalsIgnoreCase("get")) {
                    try {
                        // Same TLS setup as the POST branch; GET differs only in sending no body
                        // and setting no Content-Type.
                        TrustManager[] tm = {ptm};
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, tm, new SecureRandom());
                        SSLSocketFactory ssf = sslContext.getSocketFactory();
                        URL getUrl = new URL(url);
                        con = (HttpsURLConnection)getUrl.openConnection();
                        con.setConnectTimeout(10000);
                        con.setSSLSocketFactory(ssf);
                        con.setHostnameVerifier(hv);
                        con.setRequestMethod(method);
                        con.connect();
                        reader = openResponseReader(con);
                        int content = -1;
                        StringBuilder sb = new StringBuilder();
                        while ((content = reader.read()) != -1) {
                            sb.append((char)content);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;
                        msg.sendToTarget();
                    }catch(Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    }finally {
                        PbH5Utils.closeConnection(con);
                        PbH5Utils.closeStream(reader);
                    }
                }
            }
            else {
                // Neither http:// nor https://: the request cannot be made, answered as a failure.
                Message msg = handler.obtainMessage();
                msg.what = 3002;
                msg.sendToTarget();
            }
        }
    }
}
