/*
 * Receives the scenes SceneLoader built: the visible scenes in section, room and scene order, and
 * the icon sets to draw them with.
 */
package com.ralmefen.backend.widgets.scene;

import android.util.SparseArray;

import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.Scene;

import java.util.List;

public interface Marker {

    void OnScenesDownloaded(List<Scene> scenes, SparseArray<IconSet> icons);
}
