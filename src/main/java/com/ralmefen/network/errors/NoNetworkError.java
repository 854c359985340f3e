/*
 * Adds nothing to NetworkError but its own type; both constructors pass straight through to it.
 */
package com.ralmefen.network.errors;

/** The device has no network. */
public class NoNetworkError extends NetworkError {

    public NoNetworkError(String message) {
        super(message);
    }

    public NoNetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
