/*
 * Drives the remembered-servers screen as a small state machine inherited from StartFragment,
 * where setting state and calling refreshView switches views. restartSearchIfVisible picks the
 * first state, updateUiAfterSearch rebuilds the saved list, onServerSelected and showEditHc
 * open a server in edit mode, onDeleteClicked deletes it and returns to state 8, and disconnect
 * ends the session with the active one. onResume also
 * fetches cloud-registered systems when ralmefenIdClient reports a login, merging them into the
 * inherited servers list. ralmefenIdClient must be set by injection or ServersFragmentBinder before
 * onResume runs.
 */
package com.ralmefen.tablet.server;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.RaApiGetUserDevicesAction;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.errors.AuthorizationError;
import com.ralmefen.dispatch.mappers.RemoteHcMapper;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.hc_wizard.update.Updater;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.NoNetworkError;
import com.ralmefen.network.errors.TimeoutError;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.TopBarButton;
import com.ralmefen.tablet.settings.SettingsDialog;

import java.util.ArrayList;
import java.util.List;

public class ManageServersFragment extends StartFragment {

    /**
     * The adapter holds this same list instance, so clearing and refilling it changes what the
     * list view shows.
     */
    List<HcSystem> savedServers = new ArrayList<>();
    /**
     * Passed with savedServers to mergeRemoteFlags on every rebuild of the saved list.
     */
    List<HcSystem> discoveredServers = new ArrayList<>();
    /**
     * Created once, on the first updateUiAfterSearch; it stays null until then.
     */
    public ServerListFragment.ServerListAdapter adapter;
    protected RalmefenIdClient ralmefenIdClient;
    /**
     * One-shot flag: onServerSelected sets it and the next showEditHc clears it.
     */
    private boolean editing;
    /**
     * -1 means no pending screen was requested.
     */
    private int pendingScreen = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, so ralmefenIdClient is filled before onResume dereferences it.
        App.getInstance().getAppComponent().inject(this);
    }

    // Picks the state the screen starts in.
    @Override
    protected int restartSearchIfVisible() {
        // After a failed connect the active system is loaded first and state 7 wins over any
        // pending screen.
        if (computeNextState()) {
            hcSystem = HcSystemManager.getActiveHcSystem();
            return 7;
        }

        // A pending screen applies only with saved systems; with none the (empty) list shows.
        if (pendingScreen != -1 && HcSystemManager.hasSavedHcSystems()) {
            return pendingScreen;
        } else {
            return 8;
        }
    }

    public void setPendingScreen(int pendingScreen) {
        this.pendingScreen = pendingScreen;
    }

    private boolean computeNextState() {
        return ServiceLocator.getInstance().getSharedCache().hasRemoteAccessFailure();
    }

    @Override
    public void onPause() {
        BaseApplication.logDebug("ManageServersFragment.onPause");
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Back from states 3, 4, 5, 7 or 9 returns to state 8 and consumes the event; any other
        // state returns false so the caller handles it.
        switch (previousState) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
                state = 8;
                refreshView();
                return true;

        }
        return false;
    }

    @Override
    protected void updateUiAfterSearch() {
        BaseApplication.logDebug("initSavedServers");
        ((TextView) container.findViewById(R.id.startScreenTitle)).setText(R.string.remembered_servers);
        ArrayList<String> savedServersNames = HcSystemManager.getInstance().getSavedServers();
        BaseApplication.logDebug("savedServersNames.size(): " + savedServersNames.size());
        BaseApplication.logDebug("savedServersNames: " + savedServersNames.toString());
        ListView serverList = (ListView) container.findViewById(R.id.chooseServerListView);
        Button startAddServerButton = (Button) container.findViewById(R.id.startAddServerButton);
        startAddServerButton.setText(R.string.find);
        startAddServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackScreen("Settings (Finder)");
                state = 3;
                refreshView();
            }
        });

        // Clearing first keeps repeated calls from duplicating entries.
        savedServers.clear();
        for (int i = 0; i < savedServersNames.size(); i++) {
            String name = savedServersNames.get(i);
            HcSystem savedServer = HcSystemManager.getInstance().getHcSystem(name);
            BaseApplication.logCustom("savedServers add:", name + " | " + savedServer.toString());
            savedServers.add(savedServer);
        }

        // Later calls reuse the existing adapter, which sees the refilled list through
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ServerListFragment.ServerListAdapter(getActivity(), savedServers, true);
            serverList.setAdapter(adapter);
        }

        // Flags are merged before notifying, so the redraw includes them.
        ServerListFragment.mergeRemoteFlags(savedServers, discoveredServers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onServerSelected(HcSystem mHcSystem) {
        // Makes the next showEditHc show the delete button instead of the find button.
        editing = true;
        hcSystem = mHcSystem;
        state = 5;
        Analytics.getInstance().trackScreen("Settings (Home Center edit)");
        refreshView();
    }

    @Override
    protected void showEditHc() {
        View startCentralName = container.findViewById(R.id.startCentralName);
        View startCentralNameTextView = container.findViewById(R.id.startCentralNameTextView);
        if (editing) {
            container.findViewById(R.id.startFindButton).setVisibility(View.GONE);
            container.findViewById(R.id.startDeleteButton).setVisibility(View.VISIBLE);
            // Without the edit flag, the superclass behaviour runs unchanged.
            editing = false;
        } else super.showEditHc();
    }

    /**
     * Deletes the current hcSystem; if it is the active server, the session is torn down before
     * the system is removed by its serialized name.
     */
    public void onDeleteClicked() {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.HC, Analytics.AnalyticsAction.DELETE, "");
        if (hcSystem.isActiveServer())
            disconnect();
        BaseApplication.logCustom("HcSystem delete", hcSystem.toString() + "\n" + hcSystem.isInAutoconnect() + "\n" + services.getDebugInfo());
        HcSystemManager.getInstance().removeHcSystem(hcSystem.getSerializedName());
        state = 8;
        refreshView();
    }

    /**
     * Ends the session in order: logout, stop the update task, pause the active fragment, reset
     * the session, refresh top-bar buttons, then clear the HcSession.
     */
    public void disconnect() {
        ((App2) getActivity()).logout();
        Updater updater = getMainActivity().getUpdateController() != null ? getMainActivity().getUpdateController().getUpdater() : null;
        if (updater != null) updater.stop();
        getMainActivity().getCurrentFragment().onPause();
        getMainActivity().resetSession();

        TopBarButton.refreshAll(null, getMainActivity().topBarItems);

        // The fade runs only when the open dialog is a SettingsDialog.
        if (getMainActivity().dialogsManager.getTopDialog() instanceof SettingsDialog)
            ((SettingsDialog) getMainActivity().dialogsManager.getTopDialog()).clickTarget.animate().alpha(0);

        ServiceLocator.getInstance().getHcSession().clear();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The remote fetch is asynchronous and starts before super.onResume; its results arrive
        // later through the callback.
        if (ralmefenIdClient.getSession().hasRalmefenIdLogin()) {
            fetchRemoteHcs();
        }
        super.onResume();
    }

    private void fetchRemoteHcs() {
        Logger.log("Finder cloud node: " + ralmefenIdClient.getSession().toString());
        new RaApiGetUserDevicesAction().execute(new ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // The success payload is treated as a list of RemoteHc.
                onRemoteHcsLoaded((List<RemoteHc>) object);
            }

            public void onRemoteHcsLoaded(List<RemoteHc> hcList) {
                List<HcSystem> remoteHcList = RemoteHcMapper.toHcSystems(hcList);

                Logger.log("onSuccess RaApiGetUserDevicesAction: " + hcList.size());
                for (HcSystem hc : remoteHcList) {
                    Logger.log("--- HCs from RA API for current user ---");
                    Logger.log("RA API HC SYSTEM: " + hc.toString());
                    Logger.log("--- END HCs from RA API for current user ---");
                }
                Logger.log("servers size: " + servers.size());
                // Remote systems go into the inherited servers list, not savedServers.
                ServerListFragment.addAllServers(servers, remoteHcList);
                Logger.log("servers size after adding: " + servers.size());

                // The fetch can finish before updateUiAfterSearch has created the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object object) {
                onRemoteFetchError((ApiError) object);
            }

            public void onRemoteFetchError(ApiError error) {
                // An authorization failure logs out and shows a credentials toast; connection,
                // no-network and timeout errors show only a connection toast; other errors are
                // ignored.
                if (error instanceof AuthorizationError) {
                    getMainActivity().logout();
                    Logger.log("remoteAccess authorization problem");
                    BaseApplication.getInstance().showToast(R.string.wrong_login_or_password_for_remote_access).show();
                } else if (error instanceof ConnectionError || error instanceof NoNetworkError || error instanceof TimeoutError) {
                    Logger.log("remoteAccess connection problem");
                    BaseApplication.getInstance().showToast(R.string.configuration_view_remote_server_connection_error).show();
                }
            }
        });
    }
}
