/*
 * Runs HttpClient against a local com.sun HttpServer on a loopback port and checks which result
 * reaches the ApiCallback in each case: the body on success, or an UnauthorizedError,
 * ResponseError, TimeoutError or ConnectionError on failure. A new server with one context per
 * case is started before each test and stopped after it. Each test records the callback's argument
 * and thread through recorder, and await pumps the main looper until a result is there.
 */
package com.ralmefen.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;
    private final HttpClient client = new HttpClient();

    @Before
    public void startServer() throws IOException {
        // Port 0 takes a free port, which is read back into base once the server starts. A backlog
        // of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Basic auth for admin:secret, Base64 of the UTF-8 bytes. loginStatus answers 200 only
        // when the request carries exactly this header and 401 otherwise.
        String expectedAuth = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        server.createContext("/api/loginStatus", exchange ->
                reply(exchange, expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401,
                        "{\"status\":\"ok\"}"));
        server.createContext("/api/broken", exchange -> reply(exchange, 500, "boom"));
        // Sleeps 1.5 s before answering, longer than the 200 given as the timeout in
        // slowReplyGivesTimeoutError.
        server.createContext("/api/slow", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, 200, "late");
        });
        // A cached pool lets the sleeping slow handler run beside the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, even if the slow exchange is still open.
        server.stop(0);
    }

    @Test
    public void replyBodyReachesCallbackOnMainLooper() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        client.get(base + "/api/loginStatus", recorder(result, thread), null,
                new RequestOptions().withCredentials(new Credentials("admin", "secret")));

        assertEquals("{\"status\":\"ok\"}", await(result));
        // The callback arrives through the main looper, which is why await has to idle it.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void wrongCredentialsGiveUnauthorizedError() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        client.get(base + "/api/loginStatus", recorder(result, new AtomicReference<>()), null,
                new RequestOptions().withCredentials(new Credentials("admin", "wrong")));

        assertTrue(await(result) instanceof UnauthorizedError);
    }

    @Test
    public void serverErrorGivesResponseErrorWithCodeAndBody() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // A put with a null body. The 500 reply turns into a ResponseError that keeps both the
        // code and the body.
        client.put(base + "/api/broken", null, recorder(result, new AtomicReference<>()), null, new RequestOptions());

        ResponseError error = (ResponseError) await(result);
        assertEquals(500, error.getStatusCode());
        assertEquals("boom", error.getResponseBody());
    }

    @Test
    public void slowReplyGivesTimeoutError() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The server answers only after 1500, well past the 200 passed here.
        client.getWithTimeout(base + "/api/slow", 200, recorder(result, new AtomicReference<>()), null,
                new RequestOptions());

        assertTrue(await(result) instanceof TimeoutError);
    }

    @Test
    public void closedPortGivesConnectionError() throws Exception {
        int port;
        // Binds a free port and closes it again, so nothing should be listening there when the
        // client connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        AtomicReference<Object> result = new AtomicReference<>();
        client.get("http://127.0.0.1:" + port + "/api/loginStatus", recorder(result, new AtomicReference<>()), null,
                new RequestOptions());

        assertTrue(await(result) instanceof ConnectionError);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Sending the exact length first gives a fixed-length reply. A length of 0 would mean a
        // chunked reply, which none of these bodies needs.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Success and failure both land in the same reference, so a test tells them apart by the
     * stored object's type. The thread is kept for the main-looper check.
     */
    private static ApiCallback<String, ApiError> recorder(AtomicReference<Object> result, AtomicReference<Thread> thread) {
        return new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                thread.set(Thread.currentThread());
                result.set(reply);
            }

            @Override
            public void onFailure(ApiError error) {
                thread.set(Thread.currentThread());
                result.set(error);
            }
        };
    }

    /**
     * Returns null if nothing came within ten seconds, and the caller's assert or cast then fails
     * on it.
     */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Runs whatever the client has posted to the main looper so far, which is where the
            // callback is delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }
}
