/*
 * Models a video gate device with a press-and-hold open button. Its property list maps integer
 * keys to role names, and the key paired with videogateOpen is the device id that turnOn and
 * turnOff are sent to. bindTouch attaches a listener only when such a key exists. Holding the
 * button vibrates, sends turnOn and dims it; releasing or cancelling stops the vibration, sends
 * turnOff and restores it. hasRequiredProperties needs bell and open entries and a linked camera.
 */
package com.ralmefen.backend.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class GateDevice extends ActionDevice {

    private static final String VIDEO_GATE_OPEN = "videogateOpen";
    protected static final String VIDEO_GATE_BELL = "videogateBell";
    protected static final int ONE_MINUTE = 60 * 1000;

    public GateDevice(Integer id, String name, Integer room, Integer section, String type, String baseType, Integer icon, Boolean visible, Integer viewLayout, Integer posX, ArrayList<KeyValue> properties, boolean hasLinkedDevices) {
        super(id, name, room, section, type, baseType, icon, visible, viewLayout, posX, properties, hasLinkedDevices);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindTouch(final View openBtn) {
        // Returns without binding when there is no view or no open entry, leaving the button with
        // no touch handling.
        if (openBtn == null) return;
        Integer openValue = findOpenValue(this);
        // findOpenValue yields 0 when no property has the open role.
        if (isIdle(openValue)) return;
        openBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for every touch event, including moves; the open is logged once per press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK, Analytics.AnalyticsAction.OPEN_GATE, "");
                }
                handleTouch(openBtn, event);
                // Returning true consumes the event, so the view keeps receiving the rest of the
                // gesture, including the up event that sends turnOff.
                return true;
            }
        });
    }

    private boolean isIdle(Integer openValue) {
        return openValue.equals(0);
    }

    /**
     * Scans the given gate's properties in order and returns the key of the first entry whose
     * value is the open role, or 0 if there is none.
     */
    public Integer findOpenValue(GateDevice gate) {
        Integer open = 0;
        for (KeyValue keyValue : gate.getProperties()) {
            if (keyValue.getValue().equals(VIDEO_GATE_OPEN)) {
                open = keyValue.getKey();
                break;
            }
        }
        return open;
    }

    protected void handleTouch(View view, MotionEvent event) {
        Vibrator vibrator = getVibrator();

        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            // Vibration is requested for up to one minute and cancelled on release, so it lasts as
            // long as the hold.
            vibrator.vibrate(ONE_MINUTE);
            sendTurnOn();
            ViewHelper.setAlpha(view, 0.75f);
        } else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
            vibrator.cancel();
            sendTurnOff();
            ViewHelper.setAlpha(view, 1.0f);
        }
    }

    protected Vibrator getVibrator() {
        return (Vibrator) BaseApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void sendTurnOn() {
        // The target is looked up again for each command, so property changes made after binding
        // take effect.
        hcCommunication.execute(new DeviceCommand(findOpenValue(this), "turnOn"));
    }

    public void sendTurnOff() {
        hcCommunication.execute(new DeviceCommand(findOpenValue(this), "turnOff"));
    }

    @Override
    protected boolean hasRequiredProperties() {
        return findBellProperty() != null && findOpenProperty() != null && getDeviceState() != null;
    }

    public KeyValue findBellProperty() {
        for (KeyValue keyValue : getProperties()) {
            if (keyValue.getValue().equals(VIDEO_GATE_BELL))
                return keyValue;
        }
        return null;
    }

    public KeyValue findOpenProperty() {
        for (KeyValue keyValue : getProperties()) {
            if (keyValue.getValue().equals(VIDEO_GATE_OPEN))
                return keyValue;
        }
        return null;
    }

    /**
     * Looks up the camera by the linked device id; null when none is found.
     */
    public Camera getDeviceState() {
        return CameraImages.findDevice(getLinkedDeviceId());
    }


}
