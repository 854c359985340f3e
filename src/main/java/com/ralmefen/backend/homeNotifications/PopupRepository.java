/*
 * Wraps the ApiClient from ServiceLocator with one method per popup request. Loading the current
 * list, the history list or a single popup reports back through caller callbacks, while history
 * removals and actions only log or ignore their results. The client is captured once at
 * construction, so ServiceLocator must already provide it.
 */
package com.ralmefen.backend.homeNotifications;

import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.PopupActionRequest;
import com.ralmefen.dispatch.requests.PopupDeleteRequest;
import com.ralmefen.dispatch.requests.PopupListRequest;
import com.ralmefen.dispatch.requests.PopupRequestFactory;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

public class PopupRepository {

    private ApiClient apiClient;

    public PopupRepository() {
        apiClient = ServiceLocator.getInstance().getApiClient();
    }

    public void loadCurrentPopups(ApiCallback<List<Popup>, ApiError> callback) {
        apiClient.execute(PopupListRequest.createCurrent(), callback);
    }

    public void loadPopup(int id, ApiCallback<Popup, ApiError> callback) {
        // The single popup is fetched by running the request that PopupDeleteRequest.forId builds
        // for that id.
        apiClient.execute(PopupDeleteRequest.forId(id), callback);
    }

    public void loadHistoryPopups(ApiCallback<List<Popup>, ApiError> callback) {
        apiClient.execute(PopupListRequest.createHistory(), callback);
    }

    /**
     * Success and failure only log the id. Callers get no result and must update their local lists
     * themselves.
     */
    public void removeFromHistory(final int id) {
        apiClient.execute(PopupRequestFactory.createRemoveFromHistory(id), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String s) {
                logRemoveSuccess(s);
            }

            @Override
            public void onFailure(ApiError error) {
                logRemoveFailure(error);
            }

            public void logRemoveSuccess(String s) {
                BaseApplication.logCustom("popup", "removeFromHistory success: " + id);
            }

            public void logRemoveFailure(ApiError error) {
                BaseApplication.logCustom("popup", "removeFromHistory failure: " + id);
            }
        });
    }

    public void sendAction(int id, int actionId, String actionType) {
        // The action type is logged before the request is built.
        BaseApplication.logCustom("popup", actionType);
        PopupActionRequest actionRequest = new PopupActionRequest(id, actionId, actionType);
        // Both result handlers are empty, so an action's outcome never reaches the caller.
        apiClient.execute(actionRequest, new ApiCallback<ApiResult, ApiError>() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                onActionResult(apiResult);
            }

            @Override
            public void onFailure(ApiError apiError) {
                onActionError(apiError);
            }

            public void onActionResult(ApiResult apiResult) {

            }

            public void onActionError(ApiError apiError) {

            }
        });
    }

}
