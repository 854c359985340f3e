/*
 * The cloud account refused the user's login (its credentials are wrong or no longer valid), as
 * opposed to a failure to reach it.
 */
package com.ralmefen.dispatch.errors;

import com.ralmefen.network.errors.ApiError;

public class AuthorizationError extends ApiError {

    public AuthorizationError(String message, int statusCode, String responseBody) {
        super(message, statusCode, responseBody);
    }
}
