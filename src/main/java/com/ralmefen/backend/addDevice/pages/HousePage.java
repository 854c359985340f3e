/*
 * Page for a new room or a new section: its name, and for a room the section it belongs to.
 * Saving makes it on the HC; the result page follows.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Section;
import com.ralmefen.dispatch.requests.AddRoomRequest;
import com.ralmefen.dispatch.requests.AddSectionRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

/**
 * Room and section flows share this page; isRoom() decides, from the manager's type, whether the
 * section list is built and which request Save sends, and ADD_ROOM is the only type treated as a
 * room.
 */
public class HousePage extends AddDevicePage {
    private EditText nameField;
    /**
     * Filled only for a room; it stays null in the section flow, where onSave never reads it.
     */
    private List<Section> sections;
    private ListView sectionList;

    private boolean isRoom() {
        return manager.getType() == AddDevice.AddDeviceType.ADD_ROOM;
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(isRoom() ? R.string.add_device_room_name_text : R.string.add_device_section_name_text));
        nameField = addEditText("");
        if (isRoom()) {
            sections = UiUtils.toList(HomeCenterState.getInstance().getRoomsById());
            // The first section's id is passed as the preselected one, so a room goes into the
            // first section unless the user picks another; with no sections -1 is passed, and
            // onSave shows the choose-section banner while checkedItem finds none.
            sectionList = addChoiceList(sections, sections.isEmpty() ? -1 : sections.get(0).getSectionId());
        }
        showNext(R.string.add_device_save, v -> onSave());
    }

    private void onSave() {
        // Trimmed so that a name of only spaces counts as empty and stops the save before any
        // request is sent.
        final String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            manager.showBanner(getString(R.string.add_device_enter_name));
            return;
        }
        final Object request;
        if (isRoom()) {
            Section section = checkedItem(sectionList, sections);
            if (section == null) {
                manager.showBanner(getString(R.string.add_device_choose_section));
                return;
            }
            request = new AddRoomRequest(name, section.getSectionId());
        } else {
            request = new AddSectionRequest(name);
        }
        // The banner is cleared only once the input passes, so an earlier warning does not stay up
        // over the running operation.
        manager.hideBanner();
        // The request runs inside the operation handed to runOperation; either reply ends in
        // callback.onDone, with success true or false and a message naming the room or section.
        manager.runOperation(callback -> ServiceLocator.getInstance().getApiClient().execute(request,
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        callback.onDone(true, getString(R.string.add_device_created, name));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onDone(false, getString(R.string.add_device_create_failed, name));
                    }
                }), null);
    }

    @Override
    public int getTitleId() {
        // The null check lets the title be read before a manager is set, and in that case the
        // section title is returned.
        return manager != null && isRoom() ? R.string.add_device_title_add_room : R.string.add_device_title_add_section;
    }
}
