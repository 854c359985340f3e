/*
 * Checks that DefaultHandlerRegistry maps a request class to one ApiRequest handler and returns
 * null for a class with none. It also checks that a second handler for the same class is refused
 * with IllegalStateException and the first is kept.
 */
package com.ralmefen.execution;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;

import org.junit.Test;

public class DefaultHandlerRegistryTest {

    @Test
    public void handlerIsFoundByRequestClassAndASecondOneIsRefused() {
        HandlerRegistry registry = new DefaultHandlerRegistry();
        ApiRequest<String, Object, String, Exception> first = handlerFor(String.class);
        registry.register(first);

        assertSame(first, registry.getHandler(String.class));
        // No handler was registered for Integer, so the lookup gives null rather than throwing.
        assertNull(registry.getHandler(Integer.class));
        try {
            registry.register(handlerFor(String.class));
            fail("two handlers for one request class");
        } catch (IllegalStateException expected) {
            // The refused registration leaves the first handler in place.
            assertSame(first, registry.getHandler(String.class));
        }
    }

    /**
     * A minimal handler: getRequestClass returns the given class, and execute answers with the
     * request's text. Only the class is read by these registry checks.
     */
    private static <Q> ApiRequest<Q, Object, String, Exception> handlerFor(final Class<Q> requestClass) {
        return new ApiRequest<Q, Object, String, Exception>() {
            @Override
            public Class<Q> getRequestClass() {
                return requestClass;
            }

            @Override
            public void execute(Q request, Object system, ApiCallback<String, Exception> callback) {
                callback.onSuccess(String.valueOf(request));
            }
        };
    }
}
