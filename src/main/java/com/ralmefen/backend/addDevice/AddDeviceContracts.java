/*
 * What the add-device wizard needs of the things it lists: an entry shows a text and is picked by
 * its id; a selectable entry can be chosen on a selection page.
 */
package com.ralmefen.backend.addDevice;

public class AddDeviceContracts {

    public interface AddDeviceListItem {
        int getAddDeviceListItemId();

        String getAddDeviceListItemText();

        String getAddDeviceListItemType();
    }

    public interface AddDeviceSelectable {
    }
}
