/*
 * A HandlerRegistry over a map from request class to handler.
 */
package com.ralmefen.execution;

import com.ralmefen.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one handler per request class in a HashMap that register fills and getHandler reads.
 * Lookups match the exact Class key, so a handler for a superclass does not serve a subclass.
 */
public class DefaultHandlerRegistry implements HandlerRegistry {

    private final Map<Class<?>, ApiRequest<?, ?, ?, ?>> handlers = new HashMap<>();

    @Override
    public void register(ApiRequest<?, ?, ?, ?> handler) {
        Class<?> requestClass = handler.getRequestClass();
        ApiRequest<?, ?, ?, ?> existing = handlers.get(requestClass);
        // Checking before put keeps the first handler. A duplicate becomes an
        // IllegalStateException naming both handler classes instead of silently replacing it.
        if (existing != null) {
            throw new IllegalStateException(requestClass.getName() + " is already handled by "
                    + existing.getClass().getName() + ", not adding " + handler.getClass().getName());
        }
        handlers.put(requestClass, handler);
    }

    @Override
    public ApiRequest<?, ?, ?, ?> getHandler(Class<?> requestClass) {
        return handlers.get(requestClass);
    }
}
