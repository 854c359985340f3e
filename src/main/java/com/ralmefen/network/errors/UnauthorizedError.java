package com.ralmefen.network.errors;

/** The host refused the credentials (HTTP 401). */
public class UnauthorizedError extends ResponseError {

    public UnauthorizedError(String message, String responseBody) {
        super(message, 401, responseBody);
    }
}
