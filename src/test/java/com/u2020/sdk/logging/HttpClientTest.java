/*
 * Runs HttpClient against an in-process JDK HttpServer that is started once for the whole class.
 * The /echo context answers with the method, the x-a header and the body, gzipped, so the asserts
 * also show that the client inflates gzip. The /fail context answers 500 with no body. Every
 * result, including a refused connection or a timeout, is read as JSON, which shows the client
 * reports failures in its answer rather than by throwing.
 */
package com.u2020.sdk.logging;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.u2020.sdk.logging.dispatch.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpClient against a local server; every outcome comes back as JSON. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> { // method, header and body back, gzipped
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write((ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("x-a") + " " + body).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            ex.sendResponseHeaders(200, zipped.size());
            ex.getResponseBody().write(zipped.toByteArray());
            ex.close();
        });
        server.createContext("/fail", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void postAndGetAnswerAsJson() throws Exception {
        JSONObject post = new JSONObject(HttpClient.post(base + "/echo", Collections.singletonMap("x-a", "1"), "abc".getBytes()));
        assertEquals(200, post.getInt("http_code"));
        // The server sends no newline, so the trailing newline comes from HttpClient.
        assertEquals("POST 1 abc\n", post.getString("http_response_content"));
        // With null headers, getFirst("x-a") is null and the body is empty, which gives "GET null
        // ".
        assertEquals("GET null \n", new JSONObject(HttpClient.get(base + "/echo", null)).getString("http_response_content"));
        JSONObject fail = new JSONObject(HttpClient.get(base + "/fail", null));
        assertEquals(500, fail.getInt("http_code"));
        assertFalse(fail.has("http_response_content"));
        // Nothing listens on loopback port 1, so the connection fails and comes back as
        // err_message.
        assertTrue(new JSONObject(HttpClient.get("http://127.0.0.1:1/", null)).has("err_message"));
    }

    @Test
    public void aServerThatNeverAnswersEndsInAnError() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Running the call on its own thread bounds the wait at 30 s, so a client that never
            // times out fails the test instead of hanging it.
            FutureTask<String> get = new FutureTask<>(() -> HttpClient.get("http://127.0.0.1:" + silent.getLocalPort() + "/", null));
            new Thread(get).start();
            assertTrue(new JSONObject(get.get(30, TimeUnit.SECONDS)).getString("err_message").contains("SocketTimeoutException"));
        }
    }
}
