/*
 * Scene model parsed from JSON, whose name and icon can come from an attached Scene, and whose
 * actions send alarm-scene commands through the shared ApiClient. fromJson fills the fields.
 * runScene, stopScene and undoScene each send a command to device 1 with this scene's id as the
 * argument, so id must be set before they are called.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.widget.ImageView;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.backend.icons.device.IconSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneModel implements CallbackContracts.Marker {

    public Integer id;
    public Integer sceneId = 0;
    /**
     * The client is fetched from ServiceLocator when the object is built, so the locator must be
     * set up before any SceneModel is created, fromJson included.
     */
    private ApiClient api = ServiceLocator.getInstance().getApiClient();
    public String description;
    public String name;
    public Boolean isPredefined;
    public Boolean isActive = false;
    public Boolean isDeleted = false;
    public Boolean isHidden = false;
    public Long time;
    public Scene icon = null;

    public static SceneModel fromJson(JSONObject jsonScene) {
        SceneModel scene = new SceneModel();
        // A missing required key, "properties" among them, stops parsing: the stack trace is
        // printed and null is returned, so callers must check for null. A missing sceneID only
        // leaves sceneId at 0.
        try {

            scene.id = jsonScene.getInt("id");
            scene.name = jsonScene.getString("name");
            scene.description = jsonScene.getString("description");
            scene.time = jsonScene.getLong("time");
            scene.isPredefined = jsonScene.getBoolean("isPredefined");
            scene.isActive = jsonScene.getBoolean("isActive");

            JSONObject props = jsonScene.getJSONObject("properties");
            try {
                scene.sceneId = props.getInt("sceneID");
            } catch (JSONException ex) {
                // sceneID is optional
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return scene;
    }

    public String getName() {
        // The attached Scene's name takes priority over the parsed name.
        return icon != null ? icon.getName() : name;
    }

    public String getDescription() {
        return description;
    }

    public void showIcon(ImageView icon, Activity activity, Boolean useHeader) {
        // With an attached Scene, the icon comes from its icon id; otherwise AlarmController picks
        // one using this model's id.
        if (this.icon != null) {
            IconSet iconSet = IconSet.forIconId(this.icon.getIconId());
            IconSet.showOn(iconSet, icon, activity);
        } else
            AlarmController.showIcon(activity.getResources(), icon, useHeader, this.id);
    }

    public void runScene() {
        // The id is sent as a decimal string, and getId unboxes id, which throws if id was never
        // set.
        api.execute(new DeviceCommand(1, "runRalmefenAlarmScene", String.valueOf(getId())));
    }

    public int getId() {
        return id;
    }

    public void stopScene() {
        api.execute(new DeviceCommand(1, "stopRalmefenAlarmScene", String.valueOf(getId())));
    }

    public void undoScene() {
        api.execute(new DeviceCommand(1, "undoRalmefenAlarmScene", String.valueOf(getId())));
    }
}
