/*
 * Reads the controllers of the signed-in cloud account (a DevicesRequest) and hands back the list
 * of RemoteHc. A refusal of the account's login goes to the CredentialsHandler, if one is set, and
 * comes back as an AuthorizationError.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.api.auth.CredentialsHandler;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.errors.AuthorizationError;
import com.ralmefen.dispatch.requests.DevicesRequest;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.UnauthorizedError;

import java.util.List;

public class RaApiGetUserDevicesAction {

    public void execute(final ApiCallback<List<RemoteHc>, ApiError> callback) {
        ServiceLocator.getInstance().getApiClient().execute(new DevicesRequest(), new ApiCallback<List<RemoteHc>, ApiError>() {
            @Override
            public void onSuccess(List<RemoteHc> remoteHcs) {
                callback.onSuccess(remoteHcs);
            }

            @Override
            public void onFailure(ApiError error) {
                if (error instanceof UnauthorizedError) {
                    CredentialsHandler credentialsHandler = ServiceLocator.getInstance().getCredentialsHandler();
                    if (credentialsHandler != null) credentialsHandler.handle(error);
                    callback.onFailure(new AuthorizationError(error.getMessage(), error.getStatusCode(), error.getResponseBody()));
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
