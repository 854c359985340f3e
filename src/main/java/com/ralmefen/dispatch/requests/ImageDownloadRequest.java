/*
 * The image request as the image cache names it: the same request as ImageRequest, served by the
 * same handler.
 */
package com.ralmefen.dispatch.requests;

public class ImageDownloadRequest extends ImageRequest {

    public ImageDownloadRequest(String url, String user, String pass, int bitmapSize, int timeoutMs) {
        super(url, user, pass, bitmapSize, timeoutMs);
    }
}
