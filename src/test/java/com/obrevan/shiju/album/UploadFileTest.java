/*
 * Tests UploadFile's retries against a local JDK HttpServer that answers 500 while a failure
 * counter is above zero and 200 after that. Each case sets the counter, uploads bytes, waits for
 * the listener and checks how many requests arrived and what the listener got: success with the
 * MD5 of the bytes as a Guid, or failure with Guid.empty.
 */
package com.obrevan.shiju.album;

import static org.junit.Assert.assertEquals;

import android.common.Guid;
import android.common.MD5;

import com.obrevan.shiju.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {
    private HttpServer server;
    /** The server fails this many uploads before it takes one. */
    private final AtomicInteger failures = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the upload URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            // getAndDecrement returns the old count, so with failures at 2 the first two requests
            // get 500 and the third 200; a count gone negative still means 200. The -1 sends no
            // response body.
            exchange.sendResponseHeaders(failures.getAndDecrement() > 0 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        UploadFile.initialize("http://127.0.0.1:" + server.getAddress().getPort() + "/ih");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private List<Object> upload(byte[] bytes) throws Exception {
        final List<Object> result = new ArrayList<Object>();
        new UploadFile(bytes, new OnUploadStatusListener() {
            @Override
            public void uploadCompleted(boolean success, Guid fileMD5Id) {
                result.add(success);
                result.add(fileMD5Id);
            }
        });
        // The listener's two values are polled for rather than read at once.
        AppTestSupport.waitUntil(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void anUploadIsTriedThreeTimesBeforeItFails() throws Exception {
        byte[] bytes = "picture".getBytes();
        // Two failures then a success: three requests in all and a successful result.
        failures.set(2);
        List<Object> result = upload(bytes);
        assertEquals(3, requests.get());
        assertEquals(true, result.get(0));
        assertEquals(Guid.parse(MD5.calculateMD5(bytes)), result.get(1));

        // Three failures use up every try: still three requests, and a failed result carrying
        // Guid.empty.
        failures.set(3);
        requests.set(0);
        result = upload(bytes);
        assertEquals(3, requests.get());
        assertEquals(false, result.get(0));
        assertEquals(Guid.empty, result.get(1));
    }
}
