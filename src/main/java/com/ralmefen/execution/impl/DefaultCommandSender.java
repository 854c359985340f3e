/*
 * A command sender for one Home Center. A request URL that is only a path is put under the HC's
 * address (http:// is assumed when the address has none), and a request whose options carry no
 * credentials is sent with the HC's own. Each finished request is reported to the CommandCallback.
 */
package com.ralmefen.execution.impl;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.execution.CommandCallback;
import com.ralmefen.execution.api.CommandSender;
import com.ralmefen.network.errors.ApiError;

public class DefaultCommandSender extends CommandSender {

    private final String address;
    private final Credentials credentials;
    private final CommandCallback callback;

    public DefaultCommandSender(String address, Credentials credentials, CommandCallback callback) {
        this.address = address;
        this.credentials = credentials;
        this.callback = callback;
    }

    @Override
    protected String hcUrl(String url) {
        return resolve(address, url);
    }

    @Override
    protected Credentials hcCredentials(RequestOptions options) {
        return options.getCredentials() != null ? options.getCredentials() : credentials;
    }

    @Override
    protected void onCompleted(String url, ApiError error) {
        if (error == null) {
            callback.onCommandSucceeded(url);
        } else {
            callback.onCommandFailed(url, error);
        }
    }
}
