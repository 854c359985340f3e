/*
 * Tracks the last key event of a scene controller and clears it after a timeout. setKeyEvent
 * stores the key id and attribute and (re)schedules a task on a Handler. After five seconds that
 * task resets both fields and sends a CentralSceneEvent with keyId -1 and an empty attribute
 * through the communication layer, so other listeners see the release. A new key event or a
 * refresh cancels any pending clear.
 */
package com.ralmefen.backend.model;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.core.ServiceLocator;

public class CentralSceneDevice extends Device implements Refreshable {

    private static final long CONTROL_CLEAR_DELAY_MILLS = 5000;

    private Integer keyId;
    private String keyAttribute = "";

    /**
     * new Handler() binds to the looper of the constructing thread, so an instance must be created
     * on a thread with a looper, and the clear task runs on that thread.
     */
    protected Handler handler = new Handler();
    protected Runnable runnable = createClearTask();

    private Runnable createClearTask() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CentralSceneDevice.this.setKeyAttribute("");
                CentralSceneDevice.this.setKeyId(null);
                //notify others
                final JSONObject event = buildClearEvent();
                ServiceLocator.getInstance().getHcConnection().sendEvents(event);
            }
        };
        return runnable;
    }

    private JSONObject buildClearEvent() {
        JSONObject event = new JSONObject();
        JSONArray events = new JSONArray();
        JSONObject ce = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            ce.put("type", "CentralSceneEvent");
            data.put("deviceId", getDeviceId());
            // A keyId of -1 together with an empty attribute marks the cleared state.
            data.put("keyId", -1);
            data.put("keyAttribute", "");
            ce.put("data", data);
            events.put(ce);
            event.put("events", events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    public Integer getKeyId() {
        return keyId;
    }

    public void setKeyId(Integer keyId) {
        this.keyId = keyId;
    }

    public String getKeyAttribute() {
        return keyAttribute;
    }

    public void setKeyAttribute(String keyAttribute) {
        this.keyAttribute = keyAttribute;
    }

    public void setKeyEvent(String keyAttribute, Integer keyId) {
        this.keyId = keyId;
        this.keyAttribute = keyAttribute;
        scheduleClear();
    }

    private void scheduleClear() {
        // Cancelling first keeps at most one clear pending, so rapid presses move the timeout to
        // five seconds after the last press.
        cancelClear();
        handler.postDelayed(runnable, CONTROL_CLEAR_DELAY_MILLS);
    }

    private void cancelClear() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void refresh() {
        // Refresh only cancels the pending clear; the last key id and attribute keep their values.
        cancelClear();
    }
}
