package com.ralmefen.network;

/**
 * A handler for one request type: the dispatcher looks it up by {@link #getRequestClass()} and
 * hands it the request, the system it goes to and the caller's callback.
 */
public interface ApiRequest<Q, S, R, E> {

    Class<Q> getRequestClass();

    void execute(Q request, S system, ApiCallback<R, E> callback);
}
