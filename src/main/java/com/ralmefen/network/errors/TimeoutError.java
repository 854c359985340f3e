package com.ralmefen.network.errors;

/** The host did not answer in time. */
public class TimeoutError extends NetworkError {

    public TimeoutError(String message) {
        super(message);
    }

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
