/*
 * Stand-in for the Ralmefen ID cloud account service (outside this project): a small HTTP server
 * on 127.0.0.1 that answers the /user paths the app's account client calls from an AccountStore.
 * Paths taking an account need its e-mail and password as basic auth (401 otherwise).
 *   GET  /user/state?email=..              {"state":"VERIFIED|NOT_VERIFIED|NOT_PRESENT"}
 *   POST /user/login  {"clientId"}         {"accessToken","termsAccepted"}; 403 while unverified
 *   POST /user/register {"email","password","acceptedTermsOfService","acceptedPrivacyPolicy"}
 *   POST /user/verification/resend {"email"} and /user/password/reset {"email"}
 *   GET  /user/doc                         the current documents' ids and versions
 *   GET  /user/doc/termsOfService/{docId}[?version=], /user/doc/privacyPolicy/...  {"content"}
 *   POST /user/terms/accept {"acceptedTermsOfService","acceptedPrivacyPolicy"}
 *   GET  /user/devices                     the account's Home Centers
 *   POST /user/devices/bind {"serialNumber"}  {"binded"}; 403 for another account's
 *   POST /user/devices/migrate {"login","password","serialNumber"}  {"binded":true}
 * The app reaches it through its cloud base URL setting (system property ralmefen.cloud.baseUrl).
 * Start: new AccountStub(0).start(), then getBaseUrl(); or from a shell:
 *   java -cp <classes>:<gson jar> com.ralmefen.stub.account.AccountStub <port> [store.json]
 */
package com.ralmefen.stub.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountStub {

    private final int requestedPort;
    private final AccountStore store;
    private HttpServer server;
    private ExecutorService executor;

    /** A stand-in on the given port (0: any free port) with the store from stubs/ralmefen-id-store.json. */
    public AccountStub(int port) {
        this(port, AccountStore.load(null));
    }

    public AccountStub(int port, AccountStore store) {
        this.requestedPort = port;
        this.store = store;
    }

    public AccountStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "account-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the cloud base URL to give the app. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public AccountStore store() {
        return store;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Starts the stand-in on the port given (default 18090), with the store file given or the default one, and waits. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        AccountStub stub = new AccountStub(port, AccountStore.load(args.length > 1 ? args[1] : null)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Ralmefen ID stand-in on " + stub.getBaseUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            reply = route(ex).toString();
        } catch (AccountStore.Refused e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply = error("bad request: " + e);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        if (status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Ralmefen ID\"");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(method) ? parseBody(ex.getRequestBody()) : new JsonObject();
        String[] seg = path.replaceAll("^/+", "").split("/+");
        if (seg.length < 2 || !seg[0].equals("user")) throw new AccountStore.Refused(404, "no such path " + path);
        String op = method + " " + path.substring("/user".length());
        switch (op) {
            case "GET /state": {
                JsonObject o = new JsonObject();
                o.addProperty("state", store.emailState(query.get("email")));
                return o;
            }
            case "POST /login": {
                JsonObject account = account(ex);
                if (!account.get("verified").getAsBoolean()) throw new AccountStore.Refused(403, "the e-mail is not verified");
                JsonObject o = new JsonObject();
                o.addProperty("accessToken", UUID.randomUUID().toString());
                o.addProperty("termsAccepted", store.termsAccepted(account));
                return o;
            }
            case "POST /register":
                store.register(string(body, "email"), string(body, "password"),
                        string(body, "acceptedTermsOfService"), string(body, "acceptedPrivacyPolicy"));
                return new JsonObject();
            case "POST /verification/resend":
                store.resendVerification(string(body, "email"));
                return new JsonObject();
            case "POST /password/reset":
                store.resetPassword(string(body, "email"));
                return new JsonObject();
            case "GET /doc":
                return store.currentDocuments();
            case "POST /terms/accept":
                store.acceptTerms(account(ex), string(body, "acceptedTermsOfService"), string(body, "acceptedPrivacyPolicy"));
                return new JsonObject();
            case "GET /devices":
                return store.devices(account(ex));
            case "POST /devices/bind":
                return binded(store.bind(account(ex), string(body, "serialNumber")));
            case "POST /devices/migrate":
                return binded(store.migrate(account(ex), string(body, "login"), string(body, "password"),
                        string(body, "serialNumber")));
            default:
                if ("GET".equals(method) && seg.length == 4 && seg[1].equals("doc")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("content", store.documentContent(seg[2], seg[3], query.get("version")));
                    return o;
                }
                throw new AccountStore.Refused(404, "no such path " + path);
        }
    }

    private JsonObject account(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) throw new AccountStore.Refused(401, "sign-in required");
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0) throw new AccountStore.Refused(401, "sign-in required");
        return store.authenticate(pair.substring(0, colon), pair.substring(colon + 1));
    }

    private static JsonObject binded(boolean binded) {
        JsonObject o = new JsonObject();
        o.addProperty("binded", binded);
        return o;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
