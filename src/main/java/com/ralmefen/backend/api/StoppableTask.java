/*
 * A Runnable that loops until stop is called; run checks stopped between rounds.
 */
package com.ralmefen.backend.api;

public abstract class StoppableTask implements Runnable {

    protected volatile boolean stopped = false;

    public void stop() {
        stopped = true;
    }
}
