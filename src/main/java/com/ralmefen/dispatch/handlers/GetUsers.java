/*
 * Reads the controller's user accounts with their device rights (mapped by the shared Gson).
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.UserAccount;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.UsersRequest;
import com.ralmefen.network.http.HttpClient;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-path read; UsersRequest supplies nothing but its type.
 */
public class GetUsers extends GetJson<UsersRequest, List<UserAccount>> {

    public GetUsers(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<UsersRequest> getRequestClass() {
        return UsersRequest.class;
    }

    @Override
    protected String buildPath(UsersRequest request) {
        return "/api/users";
    }

    @Override
    protected List<UserAccount> parse(String rawContent) throws Exception {
        // The anonymous TypeToken subclass keeps the element type ArrayList<UserAccount> at run
        // time, which erasure would otherwise lose. This lets the mapper build a UserAccount for
        // each array element.
        return JsonMapper.getInstance().fromJson(rawContent, new TypeToken<ArrayList<UserAccount>>() {
        }.getType());
    }
}
