package com.ralmefen.wear;

import java.util.List;

/**
 * The scenes of one HC after they changed, as handed to a SceneListener.
 */
public class SceneUpdate {

    private final List<SceneInfo> scenes;
    private final String hcId;

    public SceneUpdate(List<SceneInfo> scenes, String hcId) {
        this.scenes = scenes;
        this.hcId = hcId;
    }
}
