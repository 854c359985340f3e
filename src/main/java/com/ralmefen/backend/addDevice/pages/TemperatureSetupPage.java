/*
 * Page for a thermostat's heating schedule: its name, for the room the flow was opened for. A new
 * schedule is made for that room; an existing one is renamed and keeps the room. The listener of
 * the wizard hears about the changed heating zone, and the result page follows.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.dispatch.requests.SaveScheduleRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemperatureSetupPage extends AddDevicePage {
    private EditText nameField;

    @Override
    protected void buildContent(ViewGroup content) {
        Room room = manager.getLocation().getRoom();
        HeatingZone zone = manager.getLocation().getHeatingZone();
        setDescription(getString(R.string.add_device_schedule_text, room != null ? room.getName() : ""));
        String name = zone != null && manager.getType() == AddDevice.AddDeviceType.EDIT_SCHEDULE
                ? zone.getName() : (room != null ? room.getName() : "");
        nameField = addEditText(name);
        showNext(R.string.add_device_save, v -> onSave());
    }

    private void onSave() {
        final String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            manager.showBanner(getString(R.string.add_device_enter_name));
            return;
        }
        Room room = manager.getLocation().getRoom();
        HeatingZone zone = manager.getLocation().getHeatingZone();
        final Integer zoneId = manager.getType() == AddDevice.AddDeviceType.EDIT_SCHEDULE && zone != null ? zone.getId() : null;
        List<Integer> rooms = room != null ? Collections.singletonList(room.getRoomId()) : new ArrayList<>();
        manager.hideBanner();
        manager.runOperation(callback -> ServiceLocator.getInstance().getApiClient().execute(
                new SaveScheduleRequest(zoneId, name, rooms), new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        Integer changed = zoneId != null ? zoneId : newZoneId(reply);
                        if (changed != null && manager.getApiListener() != null) {
                            manager.getApiListener().onHeatingZonesUpdated(Collections.singletonList(changed));
                        }
                        callback.onDone(true, getString(R.string.add_device_schedule_saved, name));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onDone(false, getString(R.string.add_device_schedule_failed, name));
                    }
                }), null);
    }

    /**
     * The id the HC gave a new schedule ({"id":n}), or null when the reply has none.
     */
    static Integer newZoneId(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return json.has("id") ? json.getInt("id") : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_schedule;
    }
}
