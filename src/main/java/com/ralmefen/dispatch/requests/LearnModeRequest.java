/*
 * Turns the controller's learn mode (taking in a new device) on or off; LearnMode sends it.
 */
package com.ralmefen.dispatch.requests;

public class LearnModeRequest {

    private final boolean start;

    public LearnModeRequest(boolean start) {
        this.start = start;
    }

    public boolean isStart() {
        return start;
    }
}
