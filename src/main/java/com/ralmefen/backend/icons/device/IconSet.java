/*
 * A scene icon of the controller, kept in HomeCenterState.getIconSetsById() under its id. The
 * controller lists them in its icon list as "scene": [{"id": 1, "iconName": "scene_morning"}].
 */
package com.ralmefen.backend.icons.device;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageView;

import com.ralmefen.backend.HomeCenterState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconSet extends IconItem {

    public IconSet(Integer id, String name) {
        super(id, name);
    }

    /**
     * The scene icons of the controller's icon list, by id; a list without scene icons gives an
     * empty map.
     */
    public static SparseArray<IconSet> parseIconSets(JSONObject json) throws JSONException {
        SparseArray<IconSet> sets = new SparseArray<>();
        JSONArray scenes = json.optJSONArray("scene");
        if (scenes != null) {
            for (int i = 0; i < scenes.length(); i++) {
                JSONObject entry = scenes.getJSONObject(i);
                sets.put(entry.getInt("id"), new IconSet(entry.getInt("id"), entry.getString("iconName")));
            }
        }
        return sets;
    }

    /** Null when no scene icon has this id. */
    public static IconSet forIconId(Integer iconId) {
        return iconId == null ? null : HomeCenterState.getInstance().getIconSetsById().get(iconId);
    }

    /** Null when no scene icon has this id. */
    public static String getIconName(Integer iconId) {
        IconSet set = forIconId(iconId);
        return set != null ? set.getName() : null;
    }

    public static void showOn(IconSet iconSet, ImageView view, Context context) {
        setIconByName(iconSet != null ? iconSet.getName() : null, view, context);
    }

    public static void setIconByName(String name, ImageView view, Context context) {
        showByName(name, view, context);
    }
}
