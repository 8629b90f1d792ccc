/*
 * Checks HttpClientManager against a local JDK HttpServer. The server echoes the method, URI and
 * request body, answering 404 for /missing and 200 for anything else. Each test sends requests
 * through the shared manager and reads the callback's line from a queue. Success lines carry the
 * echoed body, and failures carry only the word failure.
 */
package com.network.http.request;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private HttpServer server;
    /**
     * Callbacks run on the manager's response thread, so their results come back through a
     * blocking queue.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<String>(4);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body)
                    .getBytes("UTF-8");
            // Only /missing gets a non-200 status, and the second test expects that to end in
            // onFailure.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                    reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String send(Request request) throws InterruptedException {
        HttpClientManager.getInstance().execute(request, new ResponseCallback() {
            public void onSuccess(String responseBody) {
                results.add("success " + responseBody);
            }

            public void onFailure() {
                results.add("failure");
            }
        });
        // Waits up to 20 seconds; on a timeout poll returns null and the assertEquals fails.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void getAndPostReachOnSuccessWithTheBody() throws Exception {
        // A GET sends no body, so the echo ends with a space after the URI.
        assertEquals("success GET /a?x=1 ", send(new GetRequest(url("/a?x=1"))));
        assertEquals("success POST /b data", send(new PostRequest(url("/b"), "data".getBytes("UTF-8"))));
    }

    @Test
    public void nonOkReplyAndUnreachableServerReachOnFailure() throws Exception {
        assertEquals("failure", send(new GetRequest(url("/missing"))));
        // Once the server is stopped the connection cannot be made, and a POST with a null body
        // must still reach onFailure.
        server.stop(0);
        assertEquals("failure", send(new PostRequest(url("/gone"), null)));
    }
}
