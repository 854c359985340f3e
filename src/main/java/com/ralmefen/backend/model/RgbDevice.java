/*
 * A colour controller, driven through the RgbwDevice commands. It has a control of its own, so it is
 * listed among the room's controls while the HC shows it.
 */
package com.ralmefen.backend.model;

public class RgbDevice extends RgbwDevice {

    @Override
    public boolean isDashboardVisible() {
        return isVisible();
    }
}
