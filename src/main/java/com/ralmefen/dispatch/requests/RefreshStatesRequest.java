/*
 * Asks the controller what changed since the refresh counter it gave last time; GetRefreshStates
 * answers with RefreshStates. A counter of 0 asks only for the current counter.
 */
package com.ralmefen.dispatch.requests;

public class RefreshStatesRequest {

    private final long last;

    public RefreshStatesRequest(long last) {
        this.last = last;
    }

    public long getLast() {
        return last;
    }
}
