/*
 * An icon pack of virtual devices, kept in HomeCenterState.getIconPacksById(); its name is the
 * base name of the pack's icon files.
 */
package com.ralmefen.backend.icons.device;

public class IconPack extends IconItem {

    public IconPack(Integer id, String name) {
        super(id, name);
    }

    public String getIconName() {
        return getName();
    }
}
