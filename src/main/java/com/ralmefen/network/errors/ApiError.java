/*
 * Carries an error's message together with the HTTP status and reply body, which stay 0 and null
 * unless the three-argument constructor sets them.
 */
package com.ralmefen.network.errors;

/**
 * The base of every error a request reports through its callback.
 */
public class ApiError extends Exception {

    private final int statusCode;
    private final String responseBody;

    public ApiError(String message) {
        this(message, 0, null);
    }

    public ApiError(String message, int statusCode, String responseBody) {
        super(message);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public ApiError(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
        this.responseBody = null;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getDescription() {
        // The name comes from the runtime subclass: a ResponseError with status 404 and message
        // "x" reads "ResponseError 404: x", while a status of 0 leaves the number out.
        return getClass().getSimpleName() + (statusCode != 0 ? " " + statusCode : "") + ": " + getMessage();
    }
}
