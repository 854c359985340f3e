/*
 * Choice page of the removing flows: the home's devices, rooms or sections, as the flow's type
 * says. The chosen one goes to the manager and the warning page asks before it is removed. With
 * nothing to choose, the info page says so.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * items and list are built together in buildContent, and checkedItem in onNext gets both to find
 * the chosen entry.
 */
public class SelectionPage extends AddDevicePage {
    private List<AddDeviceContracts.AddDeviceListItem> items;
    private ListView list;

    /**
     * A device as an entry of the choice list.
     */
    public static class DeviceItem implements AddDeviceContracts.AddDeviceListItem, AddDeviceContracts.AddDeviceSelectable {
        /**
         * Id, name and type are read from the wrapped device at each call.
         */
        private final Device device;

        public DeviceItem(Device device) {
            this.device = device;
        }

        @Override
        public int getAddDeviceListItemId() {
            return device.getId();
        }

        @Override
        public String getAddDeviceListItemText() {
            return device.getName();
        }

        @Override
        public String getAddDeviceListItemType() {
            return device.getType();
        }
    }

    @Override
    public void setManager(com.ralmefen.backend.addDevice.AddDeviceManager manager) {
        super.setManager(manager);
        // The page's picture comes from the layout config's HC background, not from any device.
        setControlBackground(manager.getLayoutConfig().getHcBackground().x());
    }

    /**
     * The entries the flow's type removes.
     */
    static List<AddDeviceContracts.AddDeviceListItem> itemsFor(AddDevice.AddDeviceType type) {
        List<AddDeviceContracts.AddDeviceListItem> result = new ArrayList<>();
        HomeCenterState state = HomeCenterState.getInstance();
        // DELETE_ROOM lists the entries of getGroupsById and DELETE_SECTION those of getRoomsById;
        // any other type lists the plugins, skipping those whose isVisible() is false and wrapping
        // each in a DeviceItem.
        if (type == AddDevice.AddDeviceType.DELETE_ROOM) {
            result.addAll(UiUtils.toList(state.getGroupsById()));
        } else if (type == AddDevice.AddDeviceType.DELETE_SECTION) {
            result.addAll(UiUtils.toList(state.getRoomsById()));
        } else {
            for (Device device : UiUtils.toList(state.getPluginsById())) {
                if (device.isVisible()) result.add(new DeviceItem(device));
            }
        }
        return result;
    }

    @Override
    protected void buildContent(ViewGroup content) {
        items = itemsFor(manager.getType());
        setDescription(getString(R.string.add_device_choose_to_remove));
        // Unlike the section list of HousePage, no entry's id is passed; -1 is given, so onNext
        // relies on the user's own pick.
        list = addChoiceList(items, -1);
        showNext(R.string.add_device_next, v -> onNext());
    }

    @Override
    public void onPageShown() {
        // The null check covers a show before buildContent filled items; an empty list skips
        // choosing, and the info page explains it with failure as the result.
        if (items != null && items.isEmpty()) {
            manager.setResult(false, getString(R.string.add_device_nothing_to_remove));
            manager.showPage(InfoPage.class);
        }
    }

    private void onNext() {
        // Without a checked entry, the banner asks for one and nothing is stored.
        AddDeviceContracts.AddDeviceListItem item = checkedItem(list, items);
        if (item == null) {
            manager.showBanner(getString(R.string.add_device_choose_one));
            return;
        }
        manager.hideBanner();
        // The choice is stored on the manager before moving on; RemovePage later reads it from
        // there.
        manager.setSelectedItem(item);
        manager.next();
    }

    @Override
    public Class<?> getNextPageClass() {
        return WarningPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_remove;
    }
}
