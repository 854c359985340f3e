/*
 * Told by a command sender how each of its requests ended, after the request and before the
 * caller's own callback. Both methods do nothing unless overridden, and run on the sender's worker
 * thread.
 */
package com.ralmefen.execution;

import com.ralmefen.network.errors.ApiError;

public interface CommandCallback {

    default void onCommandSucceeded(String url) {
    }

    default void onCommandFailed(String url, ApiError error) {
    }
}
