/*
 * SceneCache calls this with the new scene list and hub id whenever that hub's cached scenes
 * change.
 */
package com.ralmefen.backend.cache;

import com.ralmefen.wear.SceneUpdate;

public interface SceneListener {
    void onScenesUpdated(SceneUpdate sceneUpdate);
}
