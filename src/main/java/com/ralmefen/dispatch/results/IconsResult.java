/*
 * The controller's icon list: scene icon sets, device icon sets and room icons, each by id.
 */
package com.ralmefen.dispatch.results;

import android.util.SparseArray;

import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconSet;

/**
 * Bundles three id-keyed icon tables given to the constructor and returns each unchanged from its
 * getter; nothing is checked, copied or derived here.
 */
public class IconsResult {

    /**
     * Scene icon sets by id; SparseArray maps int keys without boxing them.
     */
    private final SparseArray<IconSet> icons;
    private final SparseArray<IconDevice> deviceIcons;
    private final SparseArray<Icon> roomIcons;

    /**
     * Stores the arrays as given, so any may be null and a caller's later changes are seen here.
     */
    public IconsResult(SparseArray<IconSet> icons, SparseArray<IconDevice> deviceIcons, SparseArray<Icon> roomIcons) {
        this.icons = icons;
        this.deviceIcons = deviceIcons;
        this.roomIcons = roomIcons;
    }

    public SparseArray<IconSet> getIcons() {
        return icons;
    }

    public SparseArray<IconDevice> getDeviceIcons() {
        return deviceIcons;
    }

    public SparseArray<Icon> getRoomIcons() {
        return roomIcons;
    }
}
