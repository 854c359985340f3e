/*
 * Room page of adding a device: the new device's rooms to choose from, the one preset by the flow
 * or the device's own chosen. Saving gives the device its name and room on the HC; then comes the
 * page for the device's kind: the light check, the temperature check, the key fob code, or the
 * result.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.DeviceBackgrounds;
import com.ralmefen.backend.addDevice.pages.keyfob.KeyfobLockPage;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.backend.addDevice.wizard.DeviceWizardPage;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.thermostat.Thermostat;
import com.ralmefen.dispatch.requests.SaveDeviceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

/**
 * rooms and roomList are built together, and onSave needs both to find the chosen Room.
 */
public class SettingsPage extends AddDevicePage {
    private List<Room> rooms;
    private ListView roomList;

    @Override
    public void setManager(AddDeviceManager manager) {
        super.setManager(manager);
        // The picture comes from the same DeviceWizardPage.devicePicture helper, given the current
        // manager.
        setControlBackground(DeviceWizardPage.devicePicture(manager));
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_room_text, manager.getDeviceName()));
        // The choices are the entries of getGroupsById, typed as Room.
        rooms = UiUtils.toList(HomeCenterState.getInstance().getGroupsById());
        Room preset = manager.getLocation().getRoom();
        Device device = manager.getNewDevice();
        // A room already set on the manager's location wins, then the device's own room id, else
        // -1; for example, no preset and a device in room 7 gives 7, and no preset with no device
        // gives -1.
        int selectedId = preset != null ? preset.getRoomId() : (device != null && device.getRoomId() != null ? device.getRoomId() : -1);
        roomList = addChoiceList(rooms, selectedId);
        showBack(R.string.add_device_back, v -> manager.back());
        showNext(R.string.add_device_save, v -> onSave());
    }

    private void onSave() {
        // Save stops with a banner while no room is checked.
        final Room room = checkedItem(roomList, rooms);
        if (room == null) {
            manager.showBanner(getString(R.string.add_device_choose_room));
            return;
        }
        final Device device = manager.getNewDevice();
        final String name = manager.getDeviceName();
        // The location takes the room before the request is sent, so a rebuilt page presets it
        // even if the save failed.
        manager.getLocation().setRoom(room);
        // pageForKind is worked out now, while the device is at hand, and handed to runOperation
        // along with the save.
        manager.runOperation(callback -> ServiceLocator.getInstance().getApiClient().execute(
                new SaveDeviceRequest(device.getId(), name, room.getRoomId()), new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        // The success message names both the device and the chosen room.
                        callback.onDone(true, getString(R.string.add_device_added, name, room.getName()));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onDone(false, getString(R.string.add_device_save_failed, name));
                    }
                }), pageForKind(device));
    }

    /**
     * The page that follows saving for the kind of the new device.
     */
    static Class<? extends AddDevicePage> pageForKind(Device device) {
        // The checks run in order, so a device matching more than one kind takes the first: a key
        // fob before a temperature device, and a temperature device before a light.
        if (DeviceBackgrounds.DeviceType.fromHcType(device.getType()) == DeviceBackgrounds.DeviceType.KEYFOB) {
            return KeyfobLockPage.class;
        }
        // A Thermostat instance, or either temperature sensor type string, leads to the
        // temperature check.
        if (device instanceof Thermostat || Device.TEMPERATURE_SENSOR.equals(device.getType())
                || Device.RALMEFEN_TEMPERATURE_SENSOR.equals(device.getType())) {
            return TemperaturePage.class;
        }
        if (device.isLight()) {
            return LightPage.class;
        }
        // Devices of no listed kind go straight to the result page.
        return SuccessPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_room;
    }
}
