package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;

import com.obrevan.shiju.stub.server.StubServer;
import com.obrevan.shiju.utils.AppConfige;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;

/**
 * Runs the stand-in server (stubs/com/obrevan/shiju/stub/server) for tests, once per test JVM and
 * Robolectric sandbox, at the port that the system property shiju.server names (the build reserves a
 * free one) or else at a free port, and points shiju.server, which AppConfige reads, at it.
 */
public class StubServerRule extends ExternalResource {
    private static StubServer server;

    @Override
    protected void before() throws IOException {
        if (server == null) {
            int port = 0;
            try {
                port = Math.max(0, new URL(System.getProperty("shiju.server")).getPort());
            } catch (IOException e) {
                // no usable setting: a free port
            }
            try {
                server = new StubServer().start(port);
            } catch (BindException e) {
                server = new StubServer().start(0);
            }
            System.setProperty("shiju.server", server.url());
        }
        assertEquals("AppConfige was read before shiju.server named the stand-in", server.url() + "/ws", AppConfige.BASE_URL);
    }

    public StubServer server() {
        return server;
    }
}
