/*
 * Holds the request handlers, one per request class, for a dispatcher to look up.
 */
package com.ralmefen.execution;

import com.ralmefen.network.ApiRequest;

public interface HandlerRegistry {

    /**
     * Adds a handler under its request class; a second handler for the same class is refused
     * with an IllegalStateException.
     */
    void register(ApiRequest<?, ?, ?, ?> handler);

    /**
     * The handler registered for exactly this request class, or null when there is none.
     */
    ApiRequest<?, ?, ?, ?> getHandler(Class<?> requestClass);
}
