/*
 * The controller's visible scenes, in the order Scene.parseScenes gives them (by id).
 */
package com.ralmefen.dispatch.results;

import com.ralmefen.backend.model.Scene;

import java.util.List;

public class ScenesResult {

    private final List<Scene> scenes;

    public ScenesResult(List<Scene> scenes) {
        this.scenes = scenes;
    }

    public List<Scene> getScenes() {
        return scenes;
    }
}
