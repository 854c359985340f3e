/*
 * Holds one hub identifier together with its list of scene summaries. SceneCache keeps a JSON list
 * of these in a single encrypted preference and reads it back through Gson.
 */
package com.ralmefen.backend.cache;

import com.ralmefen.wear.SceneInfo;

import java.util.List;

public class WearScenes {
    String hcSerializedName;
    List<SceneInfo> sceneList;

    public WearScenes(String hcSerializedName, List<SceneInfo> sceneList) {
        this.hcSerializedName = hcSerializedName;
        this.sceneList = sceneList;
    }

    public String getHcSerializedName() {
        return hcSerializedName;
    }

    public void setHcSerializedName(String hcSerializedName) {
        this.hcSerializedName = hcSerializedName;
    }

    public List<SceneInfo> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<SceneInfo> sceneList) {
        this.sceneList = sceneList;
    }
}
