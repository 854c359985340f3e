/*
 * An icon the Home Center attaches to a device or an event instead of an icon set, as
 * {"path": "<file>", "source": "HC" | "USER"}. The picture is a bundled drawable of the same name
 * when the app has one, otherwise the file downloaded from the controller into the HC icon folder
 * (or the user icon folder for source USER). A device the HC sends no icon for gets the icon of its
 * icon set (or its type's default) through forDevice.
 */
package com.ralmefen.backend.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.StorageHelper;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconItem;
import com.ralmefen.backend.model.Device;

import org.json.JSONObject;

import java.io.File;

public class CustomIcon {

    private final String path;
    private final String source;
    private Device device;

    private CustomIcon(String path, String source) {
        this.path = path;
        this.source = source;
    }

    public static CustomIcon fromJson(JSONObject json) {
        return new CustomIcon(json.optString("path", ""), json.optString("source", "HC"));
    }

    /**
     * The device's icon from its icon set and current value, as the views draw a device without an
     * icon of its own.
     */
    public static CustomIcon forDevice(Device device) {
        CustomIcon icon = new CustomIcon("", "HC");
        icon.device = device;
        return icon;
    }

    /**
     * The file name without folder and extension, e.g. "lamp2" for "icons/lamp2.png".
     */
    public String getIconName() {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Null when the app bundles no such drawable and the file has not been downloaded.
     */
    public Drawable getDrawable() {
        Context context = BaseApplication.getContext();
        if (device != null) {
            Integer value = device.getValue();
            return IconDevice.getDeviceIcon(device, device.getIconId(), device.getDeviceType(), value != null ? value : 0, context, IconItem.IconSize.NORMAL);
        }
        String name = getIconName();
        int id = name.isEmpty() ? 0 : StorageHelper.getDrawableId(context, name);
        if (id > 0) {
            return context.getResources().getDrawable(id);
        }
        String dir = "USER".equals(source) ? StorageHelper.getHcUserIconsDir(context) : StorageHelper.getHcIconsDir(context);
        File file = new File(dir + path.substring(path.lastIndexOf('/') + 1));
        return file.isFile() ? Drawable.createFromPath(file.getPath()) : null;
    }
}
