/*
 * A plain GET of an absolute URL whose reply text is handed back as it is.
 */
package com.ralmefen.dispatch.requests;

public class GetRequest {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
