package com.ralmefen.network;

/**
 * The result of an asynchronous request: exactly one of the two methods is called.
 */
public interface ApiCallback<T, E> {

    void onSuccess(T result);

    void onFailure(E error);
}
