package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;

import com.obrevan.shiju.stub.server.StubServer;
import com.obrevan.shiju.utils.AppConfige;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.BindException;
import java.net.URL;

/**
 * Runs the stand-in server (stubs/com/obrevan/shiju/stub/server) for tests, once per test JVM, at the
 * port that the system property shiju.server names (the build reserves a free one) or else at a free
 * port, and points shiju.server, which AppConfige reads, at it. Robolectric sandboxes (one per graphics
 * mode) load their own classes, so the server is kept in the JVM's system properties and shared.
 */
public class StubServerRule extends ExternalResource {
    private Object server;

    @Override
    protected void before() throws IOException {
        // The server is kept as an Object: each sandbox loads its own StubServer class, so smsCode
        // is called by reflection.
        server = System.getProperties().get(StubServer.class.getName());
        if (server == null) {
            int port = 0;
            try {
                // getPort gives -1 for a URL without a port, and max turns that into 0, a free
                // port. A missing property throws MalformedURLException, also 0.
                port = Math.max(0, new URL(System.getProperty("shiju.server")).getPort());
            } catch (IOException e) {
                // no usable setting: a free port
            }
            StubServer started;
            try {
                started = new StubServer().start(port);
            } catch (BindException e) {
                started = new StubServer().start(0);
            }
            System.setProperty("shiju.server", started.url());
            System.getProperties().put(StubServer.class.getName(), server = started);
        }
        // This fails when AppConfige was read before the property was set, because BASE_URL then
        // differs from the property plus /ws.
        assertEquals("AppConfige was read before shiju.server named the stand-in",
                System.getProperty("shiju.server") + "/ws", AppConfige.BASE_URL);
    }

    /** The last SMS code the stand-in sent to the phone number (StubServer.smsCode), or null. */
    public String smsCode(String phoneNumber) {
        try {
            // Looked up by name on the shared object's own class, which need not be this sandbox's
            // StubServer.
            return (String) server.getClass().getMethod("smsCode", String.class).invoke(server, phoneNumber);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
