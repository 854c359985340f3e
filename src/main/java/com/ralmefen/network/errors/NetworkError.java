package com.ralmefen.network.errors;

/** The transfer failed on the way. */
public class NetworkError extends ApiError {

    public NetworkError(String message) {
        super(message);
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
