package com.ralmefen.network.errors;

/** The host could not be reached. */
public class ConnectionError extends NetworkError {

    public ConnectionError(String message) {
        super(message);
    }

    public ConnectionError(String message, Throwable cause) {
        super(message, cause);
    }
}
