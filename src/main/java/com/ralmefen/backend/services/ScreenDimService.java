/*
 * Dims the screen of the activity while the app keeps it on: startDimming lowers the window's
 * brightness, stopDimming gives the brightness back to the system setting. Dimming is one of the
 * screen settings the user lets the app change (the system's write-settings permission): without
 * it the activity is told, and it offers the system page that grants it.
 */
package com.ralmefen.backend.services;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.ralmefen.backend.App2;

public class ScreenDimService {

    private static final float DIMMED_BRIGHTNESS = 0.1f;

    private final Activity activity;

    public ScreenDimService(Activity activity) {
        this.activity = activity;
    }

    public void startDimming() {
        if (!Settings.System.canWrite(activity)) {
            ((App2) activity).onDimmPermissionError();
            return;
        }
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
