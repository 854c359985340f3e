package com.ralmefen.network.errors;

/** A reply could not be read. */
public class ParsingError extends ApiError {

    public ParsingError(String message) {
        super(message);
    }

    public ParsingError(String message, Throwable cause) {
        super(message, cause);
    }
}
