/*
 * Sends HTTP requests over HttpURLConnection and hands the reply body to the caller's callback as
 * a String, or an ApiError when the request fails.
 *
 * Threading: every request runs on a worker thread, never on the caller's. The callback is posted
 * to the Handler given as the third argument, or, when that is null (as all callers pass it), to
 * the main looper, so callers may touch views from it. Only where no main looper exists does the
 * callback run on the worker. Exactly one of onSuccess and onFailure is called per request.
 *
 * Errors: HTTP 401 gives UnauthorizedError; any other status of 400 or more gives ResponseError
 * with the status and the reply body; a connect or read timeout gives TimeoutError; a refused
 * connection, an unreachable or unknown host gives ConnectionError; any other transfer failure
 * gives NetworkError.
 *
 * The credentials of the RequestOptions go out as basic authentication, request bodies as JSON,
 * and the options' time limit applies to connecting and to reading (getWithTimeout sets another).
 * get, getWithTimeout, post, put and delete address the Home Center; subclasses bound to one HC
 * resolve its paths and supply its credentials through hcUrl and hcCredentials. getFromCloud
 * addresses the cloud service and takes the options as they are.
 */
package com.ralmefen.network.http;

import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.api.AuthHeaders;
import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.NetworkError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-client");
        thread.setDaemon(true);
        return thread;
    });

    public void get(String url, ApiCallback<String, ApiError> callback, Handler handler, RequestOptions options) {
        send("GET", hcUrl(url), null, options.getTimeout(), hcCredentials(options), callback, handler);
    }

    public void getWithTimeout(String url, int timeoutMs, ApiCallback<String, ApiError> callback, Handler handler,
                               RequestOptions options) {
        send("GET", hcUrl(url), null, timeoutMs, hcCredentials(options), callback, handler);
    }

    public void post(String url, String body, ApiCallback<String, ApiError> callback, Handler handler,
                     RequestOptions options) {
        send("POST", hcUrl(url), body, options.getTimeout(), hcCredentials(options), callback, handler);
    }

    public void put(String url, String body, ApiCallback<String, ApiError> callback, Handler handler,
                    RequestOptions options) {
        send("PUT", hcUrl(url), body, options.getTimeout(), hcCredentials(options), callback, handler);
    }

    public void delete(String url, ApiCallback<String, ApiError> callback, Handler handler, RequestOptions options) {
        send("DELETE", hcUrl(url), null, options.getTimeout(), hcCredentials(options), callback, handler);
    }

    public void getFromCloud(String url, ApiCallback<String, ApiError> callback, Handler handler,
                             RequestOptions options) {
        send("GET", cloudUrl(url), null, options.getTimeout(), options.getCredentials(), callback, handler);
    }

    /**
     * The address a Home Center request goes to; this client takes the URL as given.
     */
    protected String hcUrl(String url) {
        return url;
    }

    /**
     * The address a cloud request goes to; this client takes the URL as given.
     */
    protected String cloudUrl(String url) {
        return url;
    }

    /**
     * The credentials a Home Center request carries; this client takes the options' ones.
     */
    protected Credentials hcCredentials(RequestOptions options) {
        return options.getCredentials();
    }

    /**
     * Called on the worker after each request, before the callback is delivered; error is null on
     * success.
     */
    protected void onCompleted(String url, ApiError error) {
    }

    /**
     * Puts a path under a base address: a URL with a scheme stays as it is, a base without one
     * gets http://.
     */
    protected static String resolve(String base, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || base == null) {
            return url;
        }
        String root = base.startsWith("http://") || base.startsWith("https://") ? base : "http://" + base;
        if (root.endsWith("/") && url.startsWith("/")) {
            return root + url.substring(1);
        }
        return root.endsWith("/") || url.startsWith("/") ? root + url : root + "/" + url;
    }

    private void send(final String method, final String url, final String body, final int timeoutMs,
                      final Credentials credentials, final ApiCallback<String, ApiError> callback,
                      final Handler handler) {
        WORKERS.execute(() -> {
            String reply = null;
            ApiError error = null;
            try {
                reply = transfer(method, url, body, timeoutMs, credentials);
            } catch (ApiError e) {
                error = e;
            }
            onCompleted(url, error);
            deliver(callback, handler, reply, error);
        });
    }

    private String transfer(String method, String url, String body, int timeoutMs, Credentials credentials)
            throws ApiError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            for (Map.Entry<String, String> header : new AuthHeaders().buildHeaders(credentials).entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method) || "PUT".equals(method)) {
                byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                String errorBody = read(connection.getErrorStream());
                String message = method + " " + url + ": HTTP " + status;
                if (status == 401) {
                    throw new UnauthorizedError(message, errorBody);
                }
                throw new ResponseError(message, status, errorBody);
            }
            return read(connection.getInputStream());
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(method + " " + url + ": no answer within " + timeoutMs + " ms", e);
        } catch (ConnectException | NoRouteToHostException | PortUnreachableException | UnknownHostException e) {
            throw new ConnectionError(method + " " + url + ": " + e.getMessage(), e);
        } catch (IOException | RuntimeException e) {
            throw new NetworkError(method + " " + url + ": " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), UTF_8);
        }
    }

    private static void deliver(final ApiCallback<String, ApiError> callback, Handler handler, final String reply,
                                final ApiError error) {
        Runnable delivery = () -> {
            if (error == null) {
                callback.onSuccess(reply);
            } else {
                callback.onFailure(error);
            }
        };
        Looper mainLooper = Looper.getMainLooper();
        if (handler != null) {
            handler.post(delivery);
        } else if (mainLooper != null) {
            new Handler(mainLooper).post(delivery);
        } else {
            delivery.run();
        }
    }
}
