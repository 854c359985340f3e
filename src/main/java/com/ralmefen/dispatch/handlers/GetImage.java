/*
 * Fetches a picture (a camera snapshot) from an absolute URL with the camera's own basic-auth
 * login, decodes it and scales it so its longer side is the size asked for. Pictures are binary,
 * so this handler reads the bytes itself instead of through the text-based HttpClient, and it
 * works on the caller's thread: the callback has run when execute returns (callers wait for the
 * bitmap on their worker thread).
 */
package com.ralmefen.dispatch.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralmefen.backend.api.AuthHeaders;
import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.ImageRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.NetworkError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.errors.ResponseError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.network.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public class GetImage implements ApiRequest<ImageRequest, HcSystem, Bitmap, ApiError> {

    /**
     * Used when the request gives a timeout of 0 or less, e.g. 0 gives 10000 ms while 2500 stays
     * 2500; applied to connecting and to reading separately.
     */
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private HttpClient httpClient;

    public GetImage(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<ImageRequest> getRequestClass() {
        return ImageRequest.class;
    }

    @Override
    public void execute(ImageRequest request, HcSystem hcSystem, ApiCallback<Bitmap, ApiError> callback) {
        // Download, decode and scale run in that order; each failure calls onFailure once and
        // returns, so the callback gets exactly one call.
        byte[] bytes;
        try {
            bytes = download(request);
        } catch (ApiError error) {
            callback.onFailure(error);
            return;
        }
        // decodeByteArray returns null for bytes it cannot decode; that case becomes a
        // ParsingError naming the URL.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            callback.onFailure(new ParsingError("not an image: " + request.getUrl()));
            return;
        }
        callback.onSuccess(scale(bitmap, request.getBitmapSize()));
    }

    private byte[] download(ImageRequest request) throws ApiError {
        int timeout = request.getTimeoutMs() > 0 ? request.getTimeoutMs() : DEFAULT_TIMEOUT_MS;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Headers are built from the request's own user and password, not from hcSystem's
            // credentials.
            Map<String, String> headers = new AuthHeaders().buildHeaders(new Credentials(request.getUser(), request.getPass()));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // getResponseCode sends the request; an I/O failure here, such as a refused
            // connection, lands in the IOException catch as a NetworkError.
            int status = connection.getResponseCode();
            // 401 is tested before the general check so it surfaces as UnauthorizedError rather
            // than ResponseError; a 404 becomes a ResponseError carrying 404.
            if (status == 401) {
                throw new UnauthorizedError("GET " + request.getUrl() + ": HTTP 401", null);
            }
            if (status >= 400) {
                throw new ResponseError("GET " + request.getUrl() + ": HTTP " + status, status, null);
            }
            // try-with-resources closes the stream on every path; the body is copied in 8192-byte
            // chunks until read returns -1, giving one array of any size.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutError("GET " + request.getUrl() + ": no answer within " + timeout + " ms", e);
        } catch (IOException e) {
            throw new NetworkError("GET " + request.getUrl() + ": " + e, e);
        } finally {
            // Runs after a return, a throw or a caught exception alike, so the connection is
            // released on every path.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Example: a 640x480 picture asked at size 320 becomes 320x240. A size of 0 or less keeps it.
     */
    private Bitmap scale(Bitmap bitmap, int size) {
        // Scaling follows the longer side: a portrait 480x640 asked at 100 gets factor 100/640 and
        // becomes 75x100.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An equal longer side returns the same object without copying; a larger size gives a
        // factor above 1 and scales up.
        if (size <= 0 || longer == size) return bitmap;
        float factor = (float) size / longer;
        // Math.max keeps each side at least one pixel: 1000x2 at size 100 would round height 0.2
        // down to 0, and becomes 100x1 instead.
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
