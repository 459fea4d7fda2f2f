/*
 * Drives PbWSImpl against PbStubServer, which is started before each test. getHandler is
 * overridden so replies land in the replies list through the main looper. awaitReply idles that
 * looper until one arrives and takes the oldest.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.h5browser.PbTestWait;
import com.galrero.stubserver.PbStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An H5 web-service request reaches the HTTP stand-in and is answered 3001 with the body, or 3002/-1. */
@RunWith(RobolectricTestRunner.class)
public class PbWSImplTest {
    private final List<Message> replies = new ArrayList<>();
    private PbWSImpl ws;

    @Before
    public void setUp() throws Exception {
        PbStubServer.start();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because a dispatched message is recycled after handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
        ws = new PbWSImpl(new PbEngine(0, 0, null, null)) {
            @Override
            protected Handler getHandler() {
                return handler;
            }
        };
    }

    private Message awaitReply() throws Exception {
        // Fails the test if nothing arrives within the 8 seconds of PbTestWait.until.
        assertTrue(PbTestWait.until(() -> !replies.isEmpty()));
        return replies.remove(0);
    }

    @Test
    public void getAndPostAreAnsweredWithTheBody() throws Exception {
        // A return of 0 means the request was accepted; the body comes later as a 3001 message
        // with the response text in obj, and the method name is matched regardless of case.
        assertEquals(0, ws.httpOrHttpsRequest(PbStubServer.url("/certification_WebService/getCode?Time=1"), "GET", "", 0));
        Message get = awaitReply();
        assertEquals(3001, get.what);
        assertTrue(get.obj.toString().contains("codeId"));

        // a short body must reach the server (it is flushed before the reply is read)
        assertEquals(0, ws.httpOrHttpsRequest(PbStubServer.url("/echo"), "post", "{\"a\":1}", 0));
        Message post = awaitReply();
        assertEquals(3001, post.what);
        assertEquals("{\"a\":1}", post.obj.toString());
    }

    @Test
    public void badMethodIsRejectedAndBadUrlAnswered3002() throws Exception {
        // put, and a last argument of 2, are refused at once with -1. A URL that is neither http
        // nor https is accepted with 0, then answered 3002.
        assertEquals(-1, ws.httpOrHttpsRequest(PbStubServer.url("/echo"), "put", "x", 0));
        assertEquals(-1, ws.httpOrHttpsRequest(PbStubServer.url("/echo"), "get", "x", 2));
        assertEquals(0, ws.httpOrHttpsRequest("ftp://127.0.0.1/x", "get", "", 0));
        assertEquals(3002, awaitReply().what);
    }
}
