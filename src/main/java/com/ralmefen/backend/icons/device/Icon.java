/*
 * A room icon of the controller, kept in HomeCenterState.getIconsById() under its id.
 */
package com.ralmefen.backend.icons.device;

import android.content.Context;
import android.widget.ImageView;

import com.ralmefen.backend.HomeCenterState;

public class Icon extends IconItem {

    public Icon(Integer id, String name) {
        super(id, name);
    }

    /**
     * Shows the room icon with this id; an unknown id (0 for a room without icon) shows the
     * unknown-icon image.
     */
    public static void setRoomIcon(Integer iconId, ImageView view, Context context) {
        Icon icon = iconId == null ? null : HomeCenterState.getInstance().getIconsById().get(iconId);
        showByName(icon != null ? icon.getName() : null, view, context);
    }
}
