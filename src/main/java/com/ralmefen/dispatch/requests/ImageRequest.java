/*
 * A picture from an absolute URL (a camera snapshot), fetched with the camera's own login and
 * scaled to bitmapSize pixels on its longer side. user and pass may be null for no login; a
 * timeout of 0 means the default.
 */
package com.ralmefen.dispatch.requests;

public class ImageRequest {

    private final String url;
    private final String user;
    private final String pass;
    private final int bitmapSize;
    private final int timeoutMs;

    public ImageRequest(String url, String user, String pass, int bitmapSize, int timeoutMs) {
        this.url = url;
        this.user = user;
        this.pass = pass;
        this.bitmapSize = bitmapSize;
        this.timeoutMs = timeoutMs;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public int getBitmapSize() {
        return bitmapSize;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }
}
