/*
 * Models a scene and builds scenes from the controller's JSON, keeping only visible ones. Parsing
 * reads each field with fallbacks between two key spellings. execute and start both send a
 * StartSceneRequest through the ApiClient taken from ServiceLocator when the object is created.
 * execute also shows a toast and reports failures itself, while start leaves the outcome to the
 * caller's callback. As with rooms, getId exposes sortOrder for sorting.
 */
package com.ralmefen.backend.model;

import android.util.SparseArray;
import android.widget.Toast;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.JsonUtils;
import com.ralmefen.dispatch.requests.StartSceneRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scene implements CallbackContracts.Marker, HasId {

    private Integer id;
    private String name;
    private Integer sortOrder;
    private Integer iconId;
    private Integer roomId;
    private Boolean enabled;
    private final Boolean visible;
    private Boolean protectedByPin;
    private String type;
    public static int DEFAULT_TYPE_CODE = 0x5D;
    /**
     * Resolved once, when the scene is constructed, so ServiceLocator must already hold an
     * ApiClient at that point.
     */
    private ApiClient api = ServiceLocator.getInstance().getApiClient();
    public Integer order;

    public Scene(Integer id, String name, Integer sortOrder, Integer iconId, Integer roomId,
                 Boolean enabled, boolean visible, Boolean protectedByPIN, String type) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.iconId = iconId;
        this.roomId = roomId;
        this.enabled = enabled;
        this.visible = visible;
        this.protectedByPin = protectedByPIN;
        this.type = type;
    }

    /**
     * Hidden scenes are skipped; the rest are keyed by scene id. SparseArray.append is fastest
     * when ids arrive in ascending order, and a repeated id replaces the earlier scene.
     */
    public static SparseArray<Scene> parseScenes(JSONArray scenesJson) throws JSONException {
        SparseArray<Scene> idScene = new SparseArray<Scene>();
        for (int i = 0; i < scenesJson.length(); i++) {
            JSONObject sceneJson = (JSONObject) scenesJson.get(i);
            if (isVisible(sceneJson)) {
                Scene scene = parseScene(sceneJson);
                idScene.append(scene.getSceneId(), scene);
            }
        }

        return idScene;
    }

    /**
     * A missing or JSON-null "visible" counts as visible; otherwise the flag decides.
     */
    private static boolean isVisible(JSONObject sceneJson) {
        return sceneJson.isNull("visible") || JsonUtils.optBoolean("visible", sceneJson);
    }

    /**
     * visible is passed as true because parseScenes only parses scenes that passed isVisible. id,
     * name and sortOrder are required and throw JSONException when absent, and type defaults to an
     * empty string.
     */
    protected static Scene parseScene(JSONObject sceneJson) throws JSONException {
        Boolean protectedByPIN = JsonUtils.optBoolean("protectedByPIN", sceneJson);
        return new Scene(sceneJson.getInt("id"), sceneJson.getString("name"), sceneJson.getInt("sortOrder"),
                parseIconId(sceneJson), parseRoomId(sceneJson), JsonUtils.optBoolean("enabled", sceneJson), true, protectedByPIN,
                sceneJson.optString("type", ""));
    }

    public Integer getSceneId() {
        return id;
    }

    /**
     * Tries "iconId" and falls back to "iconID" only when the first is 0 or absent. For example
     * {"iconID":5} gives 0 and then 5; an icon id that is really 0 also triggers the fallback.
     */
    private static Integer parseIconId(JSONObject sceneJson) {
        Integer iconId = sceneJson.optInt("iconId", 0);
        if (iconId.equals(0))
            iconId = sceneJson.optInt("iconID", 0);
        return iconId;
    }

    /**
     * Same two-spelling fallback as parseIconId: "roomId" first, then "roomID" when that yields 0.
     */
    private static Integer parseRoomId(JSONObject sceneJson) {
        Integer roomId = sceneJson.optInt("roomId", 0);
        if (roomId.equals(0)) {
            roomId = sceneJson.optInt("roomID", 0);
        }
        return roomId;
    }

    /**
     * The toast is shown before the request is sent, so it appears whether or not the start
     * succeeds. Failures are logged and their message shown through logError; successful results
     * are ignored.
     */
    public void execute(final CallbackContracts.ToastFactory toastFactory, CallbackContracts.StringProvider stringProvider, String deviceId) {
        toastFactory.makeToast(stringProvider.getString(AppResources.StringRes.running_scene, getName()), Toast.LENGTH_SHORT).show();
        api.execute(new StartSceneRequest(id, "start", deviceId), new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onFailure(ApiError result) {
                handleError(result);
            }

            @Override
            public void onSuccess(ApiResult result) {
                handleResult(result);
            }

            public void handleError(ApiError result) {
                logError(result);
            }

            public void handleResult(ApiResult result) {
            }
        });
    }

    public String getName() {
        return name;
    }

    /**
     * Static so the anonymous callback in execute can call it; shows the error message through the
     * application instance.
     */
    public static void logError(ApiError result) {
        BaseApplication.logVerbose("Running scene error");
        BaseApplication.getInstance().showToast(result.getMessage()).show();
    }

    /**
     * Sends the same start request as execute but without a toast, leaving both outcomes to the
     * supplied callback.
     */
    public void start(String deviceId, ApiCallback<ApiResult, ApiError> callback) {
        api.execute(new StartSceneRequest(id, "start", deviceId), callback);
    }

    /**
     * Returns sortOrder, not the scene id; getSceneId gives the real id.
     */
    @Override
    public Integer getId() {
        return sortOrder;
    }

    public Integer getIconId() {
        return iconId;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer id) {
        roomId = id;
    }

    public Boolean getProtectedByPin() {
        return protectedByPin;
    }

    public String getType() {
        return type;
    }

    public boolean isHidden() {
        return !visible;
    }
}
