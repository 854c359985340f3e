/*
 * Keeps a per-hub cache of visible scenes as SceneInfo entries, stored in one encrypted preference
 * that holds a JSON list of WearScenes. updateScenes filters the incoming scenes and, if the hub
 * already has an entry, puts them in the stored order, converts them and compares them with the
 * stored list. Only a difference leads to a save and a SceneListener call. Every read parses the
 * whole preference and every write rewrites all of it, so no in-memory copy is kept between calls.
 */
package com.ralmefen.backend.cache;

import android.util.Log;
import android.util.SparseArray;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.widgets.scene.SceneLoader;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.wear.SceneInfo;
import com.ralmefen.wear.SceneUpdate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SceneCache {

    private AppPrefs prefs = ServiceLocator.getInstance().getSharedCache();
    private Gson gson = JsonMapper.getMapper();

    /**
     * On the first call for a hub, all visible scenes are stored and the listener is not called.
     * When an entry exists, only scenes already in it survive, in the stored order, so a scene
     * that is new on the hub does not enter the cache through this path. Example: stored [A,B] and
     * incoming [B,C,A] give [A,B], so nothing fires; if B is now pin-protected the result is [A]
     * and the listener fires.
     */
    public void updateScenes(String hcId, List<Scene> scenes, SparseArray<IconSet> iconSet, SceneListener listener) {
        scenes = new SceneLoader().filterVisibleScenes(scenes);
        if (hasStoredScenes(hcId)) {
            List<SceneInfo> sceneInfos = findSceneList(hcId);
            scenes = matchScenes(scenes, sceneInfos);
            List<SceneInfo> newSceneInfos = toSceneInfos(scenes, iconSet);

            if (!sameScenes(sceneInfos, newSceneInfos)) {
                Log.v("MSG MOBILE", "Scenes cache scenes changed, saving and notifying listener!");
                saveScenes(hcId, newSceneInfos);
                listener.onScenesUpdated(new SceneUpdate(newSceneInfos, hcId));
            }
        } else {
            storeScenes(hcId, toSceneInfos(scenes, iconSet));
        }
    }

    private boolean hasStoredScenes(String hcId) {
        // Parses the stored JSON and looks for an entry whose name equals hcId; the "[]"
        // default reports false.
        return findByName(hcId, loadWearScenes()) != null;
    }

    /**
     * Returns the first entry whose name equals hcId, or a new empty list when none does.
     */
    private List<SceneInfo> findSceneList(String hcId) {
        for (WearScenes wearScene : loadWearScenes()) {
            if (wearScene.getHcSerializedName().equals(hcId)) {
                return wearScene.getSceneList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Walks the stored list rather than the new one and looks each entry up by id, skipping
     * entries with no match or with a pin-protected scene.
     */
    private List<Scene> matchScenes(List<Scene> newScenes, List<SceneInfo> sceneInfo) {
        List<Scene> newOrderedScenes = new ArrayList<>();
        for (SceneInfo info : sceneInfo){
            Scene scene = findScene(newScenes,info);
            if (scene == null || scene.getProtectedByPin()) continue;
            newOrderedScenes.add(scene);
        }
        return newOrderedScenes;
    }


    /**
     * Icon names come from iconNameOf, so a scene with no known icon set gets the fallback name.
     */
    public static List<SceneInfo> toSceneInfos(List<Scene> scenes, SparseArray<IconSet> iconSet) {
        List<SceneInfo> sceneInfo = new ArrayList<>();
        for (Scene scene : scenes){
            String iconName = iconNameOf(iconSet, scene);
            sceneInfo.add(new SceneInfo(scene.getSceneId(), scene.getName(), iconName));
        }
        return sceneInfo;
    }

    /**
     * The comparison depends on order and on SceneInfo.equals, so a reordering alone counts as a
     * change.
     */
    private boolean sameScenes(List<SceneInfo> oldScenes, List<SceneInfo> newScenes) {
        if (oldScenes.size() != newScenes.size()) return false;

        for (int i = 0; i < oldScenes.size(); i++) {
            if (!oldScenes.get(i).equals(newScenes.get(i)))
                return false;
        }
        return true;
    }

    /**
     * Loads the whole store, then either replaces the hub's list contents in place inside the
     * loaded object or appends a new WearScenes, and writes everything back.
     */
    private void saveScenes(String hcId, List<SceneInfo> scenes) {
        List<WearScenes> wearScenes = loadWearScenes();
        List<SceneInfo> scenesInCache = findByName(hcId, wearScenes);
        if (scenesInCache != null) {
            scenesInCache.clear();
            scenesInCache.addAll(scenes);
        } else {
            wearScenes.add(new WearScenes(hcId, scenes));
        }
        String wearScenesJson = gson.toJson(wearScenes);
        prefs.setEncryptedString("WEAR_SCENES", wearScenesJson);
    }

    private void storeScenes(String hcId, List<SceneInfo> sceneInfo) {
        saveScenes(hcId, sceneInfo);
    }

    /**
     * A parse failure is logged and leaves the empty list; a null result from Gson is also
     * replaced by an empty list.
     */
    private List<WearScenes> loadWearScenes(){
        String wearScenes = prefs.getEncryptedString("WEAR_SCENES", "[]");
        List<WearScenes> wearScenesList = new ArrayList<>();

        try {
            wearScenesList = gson.fromJson(wearScenes, new TypeToken<List<WearScenes>>() {
            }.getType());
        } catch (Exception e) {
            BaseApplication.logException(e);
        }

        if (wearScenesList == null)
            wearScenesList = new ArrayList<>();

        return wearScenesList;
    }

    private Scene findScene(List<Scene> scenes, SceneInfo scene) {
        for (Scene candidate : scenes) {
            if (candidate.getSceneId().equals(scene.getSceneId())) {
                BaseApplication.logCustom("MSG MOBILE", "found scene: " + candidate.getName() + " pin? " + candidate.getProtectedByPin());
                return candidate;
            }
        }
        return null;
    }

    private static String iconNameOf(SparseArray<IconSet> iconSet, Scene scene) {
        String iconName = "scena";
        IconSet set = iconSet.get(scene.getIconId());
        if (set != null) {
            iconName = set.getName();
        } else {
            BaseApplication.logCustom("MSG MOBILE", "ICON SCENE NULL: " + scene.getIconId());
        }
        return iconName;
    }

    /**
     * Unlike findSceneList this returns null when nothing matches, which saveScenes uses to choose
     * between updating and appending; with duplicate names the last match wins.
     */
    private List<SceneInfo> findByName(String hcId, List<WearScenes> wearScenes) {
        List<SceneInfo> sceneInfoList = null;
        for (WearScenes wearScene : wearScenes) {
            if (wearScene.getHcSerializedName().equals(hcId)) {
                sceneInfoList = wearScene.getSceneList();
            }
        }
        return sceneInfoList;
    }
}
