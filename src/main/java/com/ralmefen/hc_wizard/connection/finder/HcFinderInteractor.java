/*
 * Looks for Home Centers: on the local network (LanDiscovery) and, when the user is signed in to
 * the Ralmefen ID, among the account's Home Centers (GET {cloud}/user/devices, which are also kept
 * in the app preferences). A Home Center found both ways is LOCAL_AND_REMOTE. The chosen one is
 * written to the flow data (JSON) for the login step.
 */
package com.ralmefen.hc_wizard.connection.finder;

import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.DevicesRequest;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HcFinderInteractor {

    /**
     * Milliseconds, handed to LanDiscovery.discover, so the local search waits at most about 1.5 s
     * for replies before the account lookup starts.
     */
    static final int DISCOVERY_TIMEOUT = 1500;

    public interface Callback {
        void onFound(List<HomeCenterItem> homeCenters);

        void onError();
    }

    private final FlowResult flowData;
    private final RalmefenIdClient client;

    public HcFinderInteractor(FlowResult flowData, RalmefenIdClient client) {
        this.flowData = flowData;
        this.client = client;
    }

    /**
     * LanDiscovery blocks, so it runs on a new thread named "hc-finder". Its result is posted to
     * the main looper, so addAccountHcs, the dispatch and the callback start from the main thread.
     * Each branch of addAccountHcs ends in one call to onFound or onError.
     */
    public void find(final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HomeCenterItem> local = new LanDiscovery().discover(DISCOVERY_TIMEOUT);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        addAccountHcs(local, callback);
                    }
                });
            }
        }, "hc-finder").start();
    }

    private void addAccountHcs(final List<HomeCenterItem> local, final Callback callback) {
        // Without a client or a Ralmefen ID login, the local result is delivered as it is. An
        // empty list still goes to onFound, never onError.
        if (client == null || !client.getSession().hasRalmefenIdLogin()) {
            callback.onFound(local);
            return;
        }
        ServiceLocator.getInstance().getDispatcher().dispatch(new DevicesRequest(),
                new ApiCallback<List<RemoteHc>, ApiError>() {
                    @Override
                    public void onSuccess(List<RemoteHc> remote) {
                        // The account list is cached before merging, so the preferences hold all
                        // account Home Centers, not only those merged into the result.
                        ServiceLocator.getInstance().getSharedCache().setRalmefenIdDevices(remote);
                        callback.onFound(merge(local, remote));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // An account lookup failure is reported only when the local search also
                        // found nothing. Any local result is shown instead.
                        if (local.isEmpty()) {
                            callback.onError();
                        } else {
                            callback.onFound(local);
                        }
                    }
                });
    }

    static List<HomeCenterItem> merge(List<HomeCenterItem> local, List<RemoteHc> remote) {
        Map<String, HomeCenterItem> items = new LinkedHashMap<>();
        for (HomeCenterItem item : local) {
            items.put(item.getSerial(), item);
        }
        for (RemoteHc hc : remote) {
            HomeCenterItem found = items.get(hc.getSerialNumber());
            if (found != null) {
                items.put(found.getSerial(), new HomeCenterItem(found.getSerial(), found.getAddress(),
                        hc.getRemoteServer(), HomeCenterItem.ConnectionType.LOCAL_AND_REMOTE));
            } else {
                items.put(hc.getSerialNumber(), new HomeCenterItem(hc.getSerialNumber(), hc.getRemoteServer(),
                        hc.getRemoteServer(), HomeCenterItem.ConnectionType.REMOTE));
            }
        }
        return new ArrayList<>(items.values());
    }

    /**
     * The item is stored as JSON in the flow data, where the login step's model reads it back.
     */
    public void select(HomeCenterItem homeCenter) {
        flowData.setValue(JsonMapper.getInstance().toJson(homeCenter));
    }
}
