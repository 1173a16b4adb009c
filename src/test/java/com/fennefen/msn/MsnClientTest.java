package com.fennefen.msn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Base64;
import org.junit.Test;
import stubs.PortalStub;

public class MsnClientTest {

    @Test public void base64MatchesTheJdkForEveryPaddingCase() {
        for (int n = 0; n <= 5; n++) {
            byte[] b = new byte[n];
            for (int i = 0; i < n; i++) b[i] = (byte) (0xF0 + i * 7);
            assertEquals(Base64.getEncoder().encodeToString(b), MsnClient.base64Encode(b));
        }
    }

    @Test public void greetingSlotBoundaries() {
        assertEquals(0, MsnClient.greetingSlot(11));
        assertEquals(1, MsnClient.greetingSlot(12));
        assertEquals(1, MsnClient.greetingSlot(17));
        assertEquals(2, MsnClient.greetingSlot(18));
    }

    @Test public void jsonEscapeAndErrorExtractionRoundTrip() {
        assertEquals("a\\\"b\\\\c\\nd", MsnClient.jsonEscape("a\"b\\c\r\nd"));
        assertEquals("say \"hi\"", MsnClient.extractJsonError("{\"error\" : \"say \\\"hi\\\"\\n\"}"));
        assertEquals("", MsnClient.extractJsonError("{\"error\":42}"));
        assertEquals("", MsnClient.extractJsonError("{\"ok\":true}"));
        assertEquals("", MsnClient.extractJsonError("{\"error\":\"open"));
    }

    private static String failure(MsnClient c, String method, String path, String body) {
        try {
            c.request(method, path, body);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }

    @Test public void requestSendsCredentialsAndTurnsErrorsIntoMessages() throws Exception {
        PortalStub stub = PortalStub.start(0);
        try {
            MsnClient c = new MsnClient("http://localhost:" + stub.port() + "/");
            assertEquals("Please sign in.", failure(c, "GET", "/api/calendar", null));
            c.setCredentials(" alice ", "wonderland");
            c.request("GET", "/api/calendar", null);
            assertEquals("Invalid member name or password.",
                    failure(c, "POST", "/api/login", "{\"username\":\"alice\",\"password\":\"\u00e9\"}"));
            c.clearCredentials();
            assertEquals("Please sign in.", failure(c, "GET", "/api/calendar", null));
        } finally {
            stub.stop();
        }
        HttpServer bare = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bare.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        bare.start();
        try {
            MsnClient c = new MsnClient("http://localhost:" + bare.getAddress().getPort());
            assertEquals("Server error (503)", failure(c, "GET", "/api/me", null));
        } finally {
            bare.stop(0);
        }
    }
}
