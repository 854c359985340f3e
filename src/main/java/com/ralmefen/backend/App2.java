/*
 * The base activity of the app: it owns the connection to the chosen Home Center and the state
 * shared by the pages, dialogs and controls.
 *
 * Connecting: connectToHc selects the system in HcSystemManager and calls preGetJsonFromHC, which
 * the subclass turns into getJsonFromHc(buildConnectRequest(hc), responseHandler, true). That loads
 * the whole home through the HcConnection into HomeCenterState and reports to the handler:
 * responseHandler hands a load to onGetJsonFromHCSuccess / onGetJsonFromHCFailure, errorHandler
 * (the reconnect of onConnectRequested) only reports a failure there and otherwise restores the
 * connection quietly. After a load the PollingService brings the state changes, which reach the
 * listeners of the ApiManager (getApiManager), this activity among them (onDevicesUpdated ->
 * onDevicesRefreshed). The first load makes the app ready (onAppReady). While paused the activity
 * stops polling; a lost connection is asked for again on resume.
 *
 * It also hosts the wizard (getWizardHost, setWizardController), keeps the screen on or dimmed as
 * the settings say, and holds the notifiers the views register with: the ApiManager for device
 * updates and changeNotifier for the clock ticks.
 */
package com.ralmefen.backend;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.animation.ValueAnimator;

import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.api.ApiResponse;
import com.ralmefen.backend.api.AutoconnectResult;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.api.HubApi;
import com.ralmefen.backend.api.connection.ConnectionSettings;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.TypeWriter;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.DiagnosticReporter;
import com.ralmefen.backend.helpers.NetworkHelper;
import com.ralmefen.backend.helpers.analytics.AnalyticsTracker;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.homeNotifications.PopupManager;
import com.ralmefen.backend.imagecache.ImageLoader;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.services.PollingService;
import com.ralmefen.backend.services.ScreenDimService;
import com.ralmefen.dispatch.results.HcStatusResult;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.flow.BackHandler;
import com.ralmefen.hc_wizard.controllers.AddDeviceCallbacks;
import com.ralmefen.hc_wizard.controllers.UpdateController;
import com.ralmefen.hc_wizard.controllers.WizardController;
import com.ralmefen.hc_wizard.controllers.WizardHost;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;

import java.util.ArrayList;
import java.util.List;

public abstract class App2 extends FragmentActivity implements DeviceUpdateListener, HubApi.HubListener,
        ChangeNotifier.ChangeListener, WizardController.NavigationButtons, WizardController.WizardListener {

    /**
     * An object that follows the activity's resume and pause.
     */
    public interface BackendLifecycle {
        void onResume();

        void onPause();
    }

    /**
     * Where a home load reports: the fragment that asked for it, the error (null on success) and
     * the serialized name of the Home Center.
     */
    public interface HcLoadHandler {
        void onLoaded(Fragment callback, String hcName);

        void onFailed(Fragment callback, ApiError error, String hcName);
    }

    /**
     * One load of the home from a Home Center, and the fragment that asked for it.
     */
    public static class HcLoadRequest {
        public final HcSystem hcSystem;
        public final Fragment callback;
        public final boolean reconnect;

        HcLoadRequest(HcSystem hcSystem, Fragment callback, boolean reconnect) {
            this.hcSystem = hcSystem;
            this.callback = callback;
            this.reconnect = reconnect;
        }
    }

    /**
     * Whether the home is loaded and the Home Center reachable: a load in progress, a home that
     * loaded, and whether the connection failed or was lost since.
     */
    public static class ConnectionState {
        private boolean loaded;
        private boolean connecting;
        private boolean connected;
        private boolean connectionLost;

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isConnecting() {
            return connecting;
        }

        public void setConnecting(boolean connecting) {
            this.connecting = connecting;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnectionLost() {
            return connectionLost;
        }

        void markConnected() {
            connected = true;
            connectionLost = false;
        }

        public void markNotConnected() {
            connected = false;
        }

        public void markConnectionLost() {
            connected = false;
            connectionLost = true;
        }

        public void reset() {
            loaded = false;
            connecting = false;
            connected = false;
            connectionLost = false;
        }
    }

    /**
     * Settings of this app build.
     */
    public class AppConfig {
        public Boolean isWizardEnabled() {
            return getResources().getBoolean(R.bool.hc_wizard_enabled);
        }
    }

    /**
     * Reports the activity in front to the crash reporter.
     */
    public class ActivityTracker {
        public void attach(Activity activity) {
            if (loggingHelper != null) {
                loggingHelper.reportEntry("Activity", activity.getClass().getSimpleName());
            }
        }
    }

    private static App2 instance;

    public DiagnosticReporter loggingHelper;
    public NetworkHelper noOpHelper;
    public PopupManager popupNotifier;
    public final ActivityTracker activityTracker = new ActivityTracker();
    /**
     * The refresh that polls the Home Center's state changes while connected.
     */
    public PollingService connectionMonitor;
    public AddDevice addDeviceController;
    public AddDeviceCallbacks addDeviceCallbacks;
    public AlarmController alarmController;
    public AppPrefs appSettings;
    public ScreenDimService screenDimService;
    public ImageLoader imageLoader;
    public boolean imageLoaderReady;
    public LayoutInflater layoutInflater;
    public final ChangeNotifier changeNotifier = new ChangeNotifier();
    public final ConnectionState connectionState = new ConnectionState();
    public Dialog progressDialog;

    /**
     * Set once the first home load finished; videogates arriving before are kept pending.
     */
    public boolean appReady;
    /**
     * True from the start of a home load until the subclass finished it.
     */
    public boolean hcLoading;
    /**
     * Set while a page asked for its data again and no load has answered yet.
     */
    public boolean refreshPending;
    /**
     * True between onResume and onPause.
     */
    public boolean isActive;
    /**
     * Set once a Home Center was connected: a change of the network connects again.
     */
    public boolean autoConnectEnabled;

    // what the connect screens keep between their steps
    public boolean searchByUdp;
    public List<HcSystem> savedServers = new ArrayList<>();
    /**
     * Whether the home was loaded through the remote-access server.
     */
    public boolean connectedRemotely;
    public boolean startScreenShown;
    /**
     * The slide of the top navigation dialog; idle until the top navigation runs its own.
     */
    public ValueAnimator dialogXValueAnimator = new ValueAnimator();

    protected WizardController wizardController;
    private UpdateController updateController;
    private Fragment wizardScreen;
    /**
     * Asked first when back is pressed in the wizard: the screen shown handles it if it can.
     */
    protected final BackHandler wizardFragmentState = new BackHandler() {
        @Override
        public boolean handleBack() {
            return wizardScreen instanceof BackHandler && ((BackHandler) wizardScreen).handleBack();
        }
    };

    private final WizardHost wizardHost = new WizardHost() {
        @Override
        public void setCurrentScreen(Fragment screen) {
            wizardScreen = screen;
        }
    };

    private final List<BackendLifecycle> lifecycleListeners = new ArrayList<>();
    private Fragment loadCallback;
    private boolean rodoPending;
    private GateDevice pendingVideogate;
    private boolean showVideogateOnResume;

    /**
     * A load that connects: its failure is the subclass's to handle, its success makes the home
     * anew.
     */
    protected final HcLoadHandler responseHandler = new HcLoadHandler() {
        @Override
        public void onLoaded(Fragment callback, String hcName) {
            onGetJsonFromHCSuccess(callback, null, hcName);
        }

        @Override
        public void onFailed(Fragment callback, ApiError error, String hcName) {
            onGetJsonFromHCFailure(callback, error, hcName);
        }
    };

    /**
     * A reconnect: only its failure is reported; on success the pages are refreshed in place.
     */
    protected final HcLoadHandler errorHandler = new HcLoadHandler() {
        @Override
        public void onLoaded(Fragment callback, String hcName) {
            onHcDataLoaded();
            onConnectionRestored();
            refresh();
        }

        @Override
        public void onFailed(Fragment callback, ApiError error, String hcName) {
            onGetJsonFromHCFailure(callback, error, hcName);
        }
    };

    public static App2 getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Shows the text, typed out when smooth.
     */
    public static void showText(boolean smooth, String text, TypeWriter view) {
        if (smooth) {
            view.animateText(text, 0);
        } else {
            view.setText(text);
        }
    }

    /**
     * Shows today's date, when it is not shown already.
     */
    public static void showDate(boolean smooth, TypeWriter view) {
        String date = DateFormatter.now().getDateString();
        if (!date.equals(view.getText().toString())) {
            showText(smooth, date, view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentActivity(this);
        appSettings = ServiceLocator.getInstance().getSharedCache();
        layoutInflater = getLayoutInflater();
        screenDimService = new ScreenDimService(this);
        imageLoader = new ImageLoader(this);
        imageLoaderReady = true;
        alarmController = createAlarmController();
        if (ServiceLocator.getInstance().getPollingService() == null) {
            ServiceLocator.getInstance().setPollingService(new PollingService());
        }
        connectionMonitor = ServiceLocator.getInstance().getPollingService();
        connectionMonitor.setConnectionLostListener(this::onDisconnected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentActivity(this);
        isActive = true;
        applyScreenSettings();
        if (appSettings.isPinProtected()) {
            alarmController.showCheckAppPin();
        }
        if (noOpHelper != null) {
            noOpHelper.onResume(this);
        }
        if (popupNotifier != null) {
            popupNotifier.onResume();
        }
        for (BackendLifecycle listener : new ArrayList<>(lifecycleListeners)) {
            listener.onResume();
        }
        if (showVideogateOnResume && appReady && pendingVideogate != null) {
            showVideogateOnResume = false;
            showVideogate(pendingVideogate);
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        for (BackendLifecycle listener : new ArrayList<>(lifecycleListeners)) {
            listener.onPause();
        }
        if (popupNotifier != null) {
            popupNotifier.onPause();
        }
        if (noOpHelper != null) {
            noOpHelper.onPause(this);
        }
        super.onPause();
    }

    public void setCurrentActivity(Activity activity) {
        instance = (App2) activity;
    }

    /**
     * Views that follow the activity's resume and pause while they are shown.
     */
    public void addLifecycleListener(BackendLifecycle listener) {
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(BackendLifecycle listener) {
        lifecycleListeners.remove(listener);
    }

    // ------------------------------------------------------------------ connection

    public void connectToHc(HcSystem hcSystem) {
        HcSystemManager.getInstance().selectHcSystem(hcSystem.getSerializedName());
        preGetJsonFromHC(hcSystem);
    }

    /**
     * Connects, and hands the fragment to onGetJsonFromHCSuccess when the home is loaded.
     */
    public void connectToHc(Fragment callback, HcSystem hcSystem) {
        loadCallback = callback;
        connectToHc(hcSystem);
    }

    /**
     * A connect screen chose this Home Center.
     */
    public void onHcSelected(Fragment callback, HcSystem hcSystem) {
        connectToHc(callback, hcSystem);
    }

    public void reloadFragment(Fragment fragment, HcSystem hcSystem) {
        connectToHc(fragment, hcSystem);
    }

    public void setConnecting(boolean connecting) {
        connectionState.setConnecting(connecting);
    }

    public boolean isConnectedToHc() {
        return connectionState.isLoaded() && connectionState.isConnected();
    }

    protected HcLoadRequest buildConnectRequest(HcSystem hcSystem) {
        return new HcLoadRequest(hcSystem, loadCallback, false);
    }

    protected HcLoadRequest buildReconnectRequest(HcSystem hcSystem) {
        return new HcLoadRequest(hcSystem, loadCallback, true);
    }

    /**
     * Loads the whole home of the request's Home Center into HomeCenterState and tells the
     * handler.
     */
    protected void getJsonFromHc(final HcLoadRequest request, final HcLoadHandler handler, boolean showProgress) {
        hcLoading = true;
        loadCallback = null;
        showProgress(showProgress);
        final String hcName = request.hcSystem.getSerializedName();
        Logger.logConnection("loading home of " + hcName + (request.reconnect ? " (reconnect)" : ""));
        ServiceLocator.getInstance().getHcConnection().load(request.hcSystem, new ApiCallback<ApiResponse, ApiError>() {
            @Override
            public void onSuccess(ApiResponse response) {
                connectedRemotely = response.getConnectionMode() == ConnectionSettings.ConnectionMode.REMOTE;
                handler.onLoaded(request.callback, hcName);
            }

            @Override
            public void onFailure(ApiError error) {
                hcLoading = false;
                showProgress(false);
                handler.onFailed(request.callback, error, hcName);
            }
        });
    }

    /**
     * The home is loaded: the state changes are polled from now on, the heating zones are loaded
     * and the first load makes the app ready.
     */
    protected void onGetJsonFromHCSuccess(Fragment callback, ApiError error, String hcName) {
        onHcDataLoaded();
        if (!appReady) {
            onAppReady();
        }
    }

    private void onHcDataLoaded() {
        connectionState.setConnecting(false);
        connectionState.setLoaded(true);
        connectionState.markConnected();
        refreshPending = false;
        autoConnectEnabled = true;
        showProgress(false);
        if (loggingHelper != null) {
            loggingHelper.reportState();
        }
        connectionMonitor.start();
        ServiceLocator.getInstance().getStatusTracker().reload();
    }

    /**
     * What the subclass does after a load was finished, successful or not.
     */
    public HcLoader getHcLoader() {
        return hcLoader;
    }

    private final HcLoader hcLoader = new HcLoader();

    public class HcLoader {
        public void finishLoading() {
            hcLoading = false;
            showProgress(false);
        }
    }

    public AppConfig getAppConfig() {
        return new AppConfig();
    }

    /**
     * Where the connected Home Center tells the state of its own setup wizard (a path on it).
     */
    public String getHcWizardUrl() {
        return "/api/settings/wizard";
    }

    /**
     * Ends the connection to the Home Center: no more polling, and the home counts as not loaded.
     */
    public void logout() {
        connectionMonitor.stop();
        connectionState.reset();
        autoConnectEnabled = false;
    }

    /**
     * Drops the loaded home, so nothing of the left Home Center is shown.
     */
    public void resetSession() {
        HomeCenterState.getInstance().reset();
        appReady = false;
    }

    /**
     * Leaves the connect screens for the app, the way back does.
     */
    public void goToNextScreen() {
        onBackPressed();
    }

    /**
     * The connection went away: no polling until it is back.
     */
    public void onDisconnected() {
        connectionMonitor.stop();
    }

    /**
     * Polling, the device updates and the clock ticks run while the activity is in front; a lost
     * connection is asked for again.
     */
    public void resumeUpdates() {
        ApiManager.getInstance().addListener(this);
        changeNotifier.addListener(this);
        if (connectionState.isLoaded() && connectionState.isConnected()) {
            connectionMonitor.start();
        } else if (connectionState.isConnectionLost() && !connectionState.isConnecting()) {
            onConnectRequested();
        }
    }

    public void pauseUpdates() {
        ApiManager.getInstance().removeListener(this);
        changeNotifier.removeListener(this);
        connectionMonitor.stop();
    }

    /**
     * The registry of the device updates and heating zone changes.
     */
    public ApiManager getApiManager() {
        return ApiManager.getInstance();
    }

    @Override
    public void onDevicesUpdated(List<Integer> deviceIds) {
        if (alarmController != null) alarmController.loadAlarmState(null);
        for (Integer id : deviceIds) {
            Device device = HomeCenterState.getInstance().getPluginsById().get(id);
            if (device instanceof AlarmDevice2 && ((AlarmDevice2) device).isAlarmOn()) {
                onAlarm((AlarmDevice2) device);
            }
        }
        onDevicesRefreshed(deviceIds);
    }

    protected void onDevicesRefreshed(List<Integer> deviceIds) {
    }

    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading_home));
                dialog.setCancelable(false);
                progressDialog = dialog;
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // ------------------------------------------------------------------ app state

    public void onAppReady() {
        appReady = true;
    }

    /**
     * Reminds of the Ralmefen ID when the user is not signed in to it. Signed in, the account signs
     * in again; when the service answers that it has not accepted the current terms, the connected
     * app's terms step shows, and after it the account signs out to accept them at its sign-in.
     */
    protected void startWizardIfNeeded() {
        RalmefenIdClient client = ServiceLocator.getInstance().getRalmefenIdClient();
        if (client != null && !client.getSession().hasRalmefenIdLogin()) {
            showRalmefenIdReminder();
        } else if (client != null) {
            final String email = client.getSession().getEmail();
            client.signIn(new ApiCallback<RalmefenIdConnection.SignIn, ApiError>() {
                @Override
                public void onSuccess(RalmefenIdConnection.SignIn signIn) {
                    if (!signIn.isTermsAccepted()) {
                        showTermsAndPrivacy(() -> logoutAndShowLoginTerms(email));
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                }
            });
        }
    }

    /**
     * Loads the Home Center's notifications, which the popup notifier then shows.
     */
    public void showPendingNotifications() {
        if (popupNotifier != null) {
            popupNotifier.loadPopups(true);
        }
    }

    public boolean isRodoPending() {
        return rodoPending;
    }

    public void setRodoPending(boolean pending) {
        rodoPending = pending;
    }

    public boolean hasAddDevicePermission() {
        return HomeCenterState.getInstance().getSettings() != null
                && HomeCenterState.getInstance().getSettings().isSuperUser();
    }

    /**
     * The home page shows the reloaded home: the activity's own device views follow.
     */
    public void onHomeReloaded() {
        List<Integer> ids = new ArrayList<>();
        for (Device device : HomeCenterState.getInstance().getPlugins()) {
            ids.add(device.getDeviceId());
        }
        onDevicesRefreshed(ids);
    }

    // ------------------------------------------------------------------ screen

    private void applyScreenSettings() {
        if (appSettings.getKeepScreenOn()) {
            enableKeepScreenOn();
            if (appSettings.getDimmScreen()) {
                screenDimService.startDimming();
            } else {
                screenDimService.stopDimming();
            }
        } else {
            disableKeepScreenOn();
            screenDimService.stopDimming();
        }
    }

    public void enableKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void disableKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Opens the system page where the app may be allowed to change the screen settings.
     */
    public void openDimmSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    // ------------------------------------------------------------------ videogate

    public void setPendingVideogate(GateDevice gate) {
        pendingVideogate = gate;
    }

    public void setShowVideogateOnResume(boolean show) {
        showVideogateOnResume = show;
    }

    public void closeCurrentVideogate() {
        pendingVideogate = null;
        showVideogateOnResume = false;
    }

    // ------------------------------------------------------------------ wizard

    public WizardHost getWizardHost() {
        return wizardHost;
    }

    public WizardController getWizardController() {
        return wizardController;
    }

    public void setWizardController(WizardController controller) {
        wizardController = controller;
        addDeviceCallbacks = null;
    }

    /**
     * The add-device screens run in the wizard's place and report to these callbacks.
     */
    public void setWizardController(AddDeviceCallbacks callbacks) {
        wizardController = null;
        addDeviceCallbacks = callbacks;
    }

    public UpdateController createUpdateController(UpdateInfo updateInfo, boolean canSkip, HcStatusResult status) {
        updateController = new UpdateController(updateInfo, canSkip, status);
        return updateController;
    }

    public UpdateController getUpdateController() {
        return updateController;
    }

    /**
     * Whether a wizard screen is shown.
     */
    public Boolean isWizardActive() {
        return wizardScreen != null;
    }

    /**
     * Home in the Ralmefen ID wizard: the wizard cannot be left before it ends.
     */
    public void showWizardExitWarning() {
        BaseApplication.getInstance().showToast(R.string.wizard_exit_warning);
    }

    /**
     * The dialogs the controls open (selections, alarm arming), shown by the alarm controller.
     */
    public AlarmController getAlarmState() {
        return alarmController;
    }

    public AlarmController getAlarmModel() {
        return alarmController;
    }

    public AlarmController getDialogManager() {
        return alarmController;
    }

    /**
     * Dials the support's number.
     */
    public void startSupportCall() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.support_phone_number))));
    }

    // ------------------------------------------------------------------ reporting

    public DiagnosticReporter getErrorReporter() {
        return loggingHelper;
    }

    public AnalyticsTracker getAnalytics() {
        return BaseApplication.getInstance().analytics;
    }

    // ------------------------------------------------------------------ hooks of the activity

    protected abstract HcWizardService getWizardService();

    protected abstract void preGetJsonFromHC(HcSystem hcSystem);

    protected abstract void onGetJsonFromHCFailure(Fragment callback, ApiError error, String hcName);

    protected abstract void onNotConnected(ApiError error);

    public abstract void onConnectRequested();

    public abstract void onHcChanged();

    protected abstract AlarmController createAlarmController();

    public abstract void autoconnect(HcSystem hcSystem, ApiCallback<AutoconnectResult, ApiError> callback);

    public abstract void showRalmefenIdReminder();

    protected abstract void onConnectionRestored();

    protected abstract void onPrefixDevSuffix();

    public abstract void onAlarm(AlarmDevice2 device);

    public abstract void showTermsAndPrivacy(Runnable onFinished);

    public abstract void showTermsAndPrivacyForLogin(String loginPreference, Runnable onFinished);

    public abstract void logoutAndShowLoginTerms(String loginPreference);

    public abstract void refresh();

    public abstract void showVideogate(GateDevice gate);

    public abstract void onDimmPermissionError();
}
