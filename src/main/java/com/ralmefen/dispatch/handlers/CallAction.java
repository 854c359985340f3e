/*
 * Runs a named action on a device through a GET to callAction, with the device, the action name
 * and numbered arguments all in the query string. buildArgs turns the request's argument list into
 * arg1, arg2 and so on, using appendArgument for each key. The controller's reply text is passed
 * back unparsed, and client errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import android.net.Uri;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

public class CallAction implements ApiRequest<DeviceCommand, HcSystem, String, ApiError> {

    /**
     * Protected so that subclasses can reuse the client.
     */
    protected HttpClient httpClient;

    public CallAction(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DeviceCommand> getRequestClass() {

        return DeviceCommand.class;
    }

    @Override
    public void execute(final DeviceCommand request, HcSystem hcSystem, final ApiCallback<String, ApiError> callback) {
        // Everything travels in the query string, so the request has no body. The arguments are
        // URL-encoded.
        httpClient.get(
                hcSystem.buildUrl(
                        "/api/callAction?deviceID=" + request.getDeviceId() +
                                "&name=" + request.getName() +
                                buildArgs(request.getArgs())),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        handleResponse(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        handleError(error);
                    }

                    public void handleResponse(String rawContent) {

                        callback.onSuccess(rawContent);
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

    /**
     * Example: args ["50","1"] give "&arg1=50&arg2=1", so the URL ends ...&name=N&arg1=50&arg2=1; a
     * space in an argument goes as %20. An empty list returns "", and the URL then ends after the
     * name. The list must not be null.
     */
    private String buildArgs(List<String> args) {
        if (args.size() == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            appendArgument(sb, i);
            sb.append(Uri.encode(arg));
        }
        return sb.toString();
    }

    /**
     * Numbering starts at 1: index 0 writes "&arg1=".
     */
    private void appendArgument(StringBuilder sb, int index) {
        sb.append("&");
        sb.append("arg");
        sb.append(index + 1);
        sb.append("=");
    }

}
