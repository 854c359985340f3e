/*
 * A barrier, such as a gate or a garage door, opened and closed by the HC. Its state is one of
 * Open, Opening, Closed and Closing, or Unknown when the HC reports none.
 */
package com.ralmefen.backend.model;

public class Barrier extends Device {

    public void open() {
        send("open");
    }

    public void close() {
        send("close");
    }

    public String getBarrierState() {
        String state = getString("state");
        return state.isEmpty() ? "Unknown" : state;
    }
}
