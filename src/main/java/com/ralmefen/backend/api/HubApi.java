/*
 * What the app asks of its Home Center (the hub) as a whole: to run a batch of requests against a
 * system. HubListener is the page side: told when the user asks for the hub's data again.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.model.hc_system.HcSystem;

import java.util.List;

public interface HubApi {

    interface HubListener {
        void onRefreshRequested();
    }

    void sendRequests(List<ApiRequest<?, ?>> requests, HcSystem hcSystem);
}
