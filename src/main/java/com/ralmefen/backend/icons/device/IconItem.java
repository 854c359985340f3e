/*
 * Base of the controller's icon entries (room icons, scene icon sets, device icon sets, virtual
 * device icon packs): an id and a name. showByName puts a named icon into an ImageView: the
 * bundled drawable of that name, else the PNG downloaded into the HC icon folder, else the
 * unknown-icon image.
 */
package com.ralmefen.backend.icons.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.StorageHelper;

import java.io.File;

public class IconItem {

    public enum IconSize {
        NORMAL, BIG
    }

    private final Integer id;
    private final String name;

    public IconItem(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    static void showByName(String name, ImageView view, Context context) {
        if (name != null && !name.isEmpty()) {
            int id = StorageHelper.getDrawableId(context, name);
            if (id > 0) {
                view.setImageResource(id);
                return;
            }
            File file = new File(StorageHelper.getHcIconsDir(context) + name + ".png");
            Drawable drawable = file.isFile() ? Drawable.createFromPath(file.getPath()) : null;
            if (drawable != null) {
                view.setImageDrawable(drawable);
                return;
            }
        }
        view.setImageResource(AppResources.Drawables.nieznane);
    }
}
