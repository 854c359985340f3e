package com.ralmefen.network.errors;

/** The host answered with an error status. */
public class ResponseError extends ApiError {

    public ResponseError(String message, int statusCode, String responseBody) {
        super(message, statusCode, responseBody);
    }
}
