/*
 * Dims the screen of the activity while the app keeps it on: startDimming lowers the window's
 * brightness, stopDimming gives the brightness back to the system setting. Only the window's own
 * brightness changes, so no system setting is written.
 */
package com.ralmefen.backend.services;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenDimService {

    private static final float DIMMED_BRIGHTNESS = 0.1f;

    private final Activity activity;

    public ScreenDimService(Activity activity) {
        this.activity = activity;
    }

    public void startDimming() {
        setBrightness(DIMMED_BRIGHTNESS);
    }

    public void stopDimming() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        activity.getWindow().setAttributes(attributes);
    }
}
