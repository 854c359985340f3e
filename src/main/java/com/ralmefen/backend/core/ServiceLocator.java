/*
 * Keeps one process-wide set of backend collaborators and hands them out. Most are built lazily on
 * first request, and the rest are injected through setters. Commands flow from the
 * ConnectionSettings given to setConnection, to a CommandSender built from its address and
 * credentials, to the handlers registered with that sender, to the registries behind
 * RequestDispatcher and ApiClient. Several getters build on others: the wizard session, sync
 * manager and update manager share the AppPrefs from getSharedCache, and the notification manager
 * reads from the injected polling service. Injected parts must therefore be set before the getters
 * that use them are first called.
 */
package com.ralmefen.backend.core;

import android.content.Context;

import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.api.HcConnection;
import com.ralmefen.backend.api.RequestDispatcher;
import com.ralmefen.backend.api.RestClient;
import com.ralmefen.backend.api.auth.CredentialsHandler;
import com.ralmefen.backend.api.listeners.ApiListener;
import com.ralmefen.backend.api.listeners.ApiNotifier;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.app.LogSettings;
import com.ralmefen.backend.gateway.BackendGateway;
import com.ralmefen.backend.gateway.DefaultBackendGateway;
import com.ralmefen.backend.helpers.NetworkHelper;
import com.ralmefen.backend.helpers.ServiceKeyStore;
import com.ralmefen.backend.homeNotifications.HomeNotificationManager;
import com.ralmefen.backend.location.AndroidGeocoderProvider;
import com.ralmefen.backend.location.DeviceLocationProvider;
import com.ralmefen.backend.location.GeocoderProvider;
import com.ralmefen.backend.location.LocationProvider;
import com.ralmefen.backend.services.PollingService;
import com.ralmefen.backend.services.SyncManager;
import com.ralmefen.backend.services.SyncService;
import com.ralmefen.backend.services.UpdateManager;
import com.ralmefen.backend.services.binding.ServiceBinder;
import com.ralmefen.backend.status.StatusTracker;
import com.ralmefen.dispatch.handlers.CallAction;
import com.ralmefen.dispatch.handlers.CallUiEvent;
import com.ralmefen.dispatch.handlers.CheckForUpdate;
import com.ralmefen.dispatch.handlers.CheckLoginStatus;
import com.ralmefen.dispatch.handlers.CheckPin;
import com.ralmefen.dispatch.handlers.LearnMode;
import com.ralmefen.dispatch.handlers.DeleteDevice;
import com.ralmefen.dispatch.handlers.SaveDevice;
import com.ralmefen.dispatch.handlers.AddRoom;
import com.ralmefen.dispatch.handlers.DeleteRoom;
import com.ralmefen.dispatch.handlers.AddSection;
import com.ralmefen.dispatch.handlers.DeleteSection;
import com.ralmefen.dispatch.handlers.SaveSchedule;
import com.ralmefen.dispatch.handlers.ClearPopups;
import com.ralmefen.dispatch.handlers.DeletePushNotification;
import com.ralmefen.dispatch.handlers.GetDevices;
import com.ralmefen.dispatch.handlers.GetEnergy;
import com.ralmefen.dispatch.handlers.GetEventsRange;
import com.ralmefen.dispatch.handlers.GetHcDevices;
import com.ralmefen.dispatch.handlers.GetHeatingZone;
import com.ralmefen.dispatch.handlers.GetHeatingZones;
import com.ralmefen.dispatch.handlers.GetIcons;
import com.ralmefen.dispatch.handlers.GetImage;
import com.ralmefen.dispatch.handlers.GetLastEvents;
import com.ralmefen.dispatch.handlers.GetLatestEvents;
import com.ralmefen.dispatch.handlers.GetLocationSettings;
import com.ralmefen.dispatch.handlers.GetNewerEvents;
import com.ralmefen.dispatch.handlers.GetOlderEvents;
import com.ralmefen.dispatch.handlers.GetPartitions;
import com.ralmefen.dispatch.handlers.GetAlarmScenes;
import com.ralmefen.dispatch.handlers.GetFavoriteColors;
import com.ralmefen.dispatch.handlers.GetRgbPrograms;
import com.ralmefen.dispatch.handlers.GetPopup;
import com.ralmefen.dispatch.handlers.GetPopups;
import com.ralmefen.dispatch.handlers.GetPrivacyPolicy;
import com.ralmefen.dispatch.handlers.GetRefreshStates;
import com.ralmefen.dispatch.handlers.GetRooms;
import com.ralmefen.dispatch.handlers.GetScenes;
import com.ralmefen.dispatch.handlers.GetSections;
import com.ralmefen.dispatch.handlers.GetSettingsInfo;
import com.ralmefen.dispatch.handlers.GetTermsOfService;
import com.ralmefen.dispatch.handlers.GetUpdateChangelog;
import com.ralmefen.dispatch.handlers.GetUpdateProgress;
import com.ralmefen.dispatch.handlers.GetUpdateTerms;
import com.ralmefen.dispatch.handlers.GetUrl;
import com.ralmefen.dispatch.handlers.GetUsers;
import com.ralmefen.dispatch.handlers.GetWeather;
import com.ralmefen.dispatch.handlers.GetWizardStatus;
import com.ralmefen.dispatch.handlers.MoveDevice;
import com.ralmefen.dispatch.handlers.PostUiEvent;
import com.ralmefen.dispatch.handlers.RemovePopup;
import com.ralmefen.dispatch.handlers.ResendLocalUserCode;
import com.ralmefen.dispatch.handlers.SaveHeatingZone;
import com.ralmefen.dispatch.handlers.SaveLocation;
import com.ralmefen.dispatch.handlers.SendPopupAction;
import com.ralmefen.dispatch.handlers.SetAlarmEnabled;
import com.ralmefen.dispatch.handlers.SetAlarmPin;
import com.ralmefen.dispatch.handlers.SetHcName;
import com.ralmefen.dispatch.handlers.SetIdleTimeout;
import com.ralmefen.dispatch.handlers.SetUnlockSequence;
import com.ralmefen.dispatch.handlers.StartScene;
import com.ralmefen.dispatch.handlers.StartUpdate;
import com.ralmefen.dispatch.handlers.SwapRooms;
import com.ralmefen.dispatch.handlers.UpdateLocalUser;
import com.ralmefen.dispatch.handlers.VerifyLocalUser;
import com.ralmefen.execution.CommandCallback;
import com.ralmefen.execution.DefaultHandlerRegistry;
import com.ralmefen.execution.HandlerRegistry;
import com.ralmefen.execution.api.CommandSender;
import com.ralmefen.execution.api.ConnectionSettings;
import com.ralmefen.execution.impl.DefaultCommandSender;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.hc_wizard.HcSession;
import com.ralmefen.hc_wizard.NetworkStateChecker;
import com.ralmefen.hc_wizard.StartupFlowChecker;
import com.ralmefen.hc_wizard.UpdateChecker;
import com.ralmefen.hc_wizard.WizardSession;

import java.util.Locale;

public class ServiceLocator {

    /**
     * Static and protected, so a subclass can assign its own locator here before getInstance first
     * runs, and getInstance will then return that object instead of creating one.
     */
    protected static ServiceLocator instance;

    protected RequestDispatcher dispatcher;
    protected CommandSender commandSender;
    protected ApiClient apiClient;
    protected LogSettings prefs;
    /**
     * Stays null until setConnection is called; a sender built before then has no address or
     * credentials of its own and sends the full URLs and credentials the handlers give it.
     */
    protected ConnectionSettings connection;
    protected HomeNotificationManager notificationManager;
    protected NetworkStateChecker setupCheck;
    protected SyncService syncService;
    protected PollingService pollingService;
    protected LocationProvider locationProvider;
    protected GeocoderProvider geocoderProvider;
    protected RestClient restClient;
    protected WizardSession wizardSession;
    protected StartupFlowChecker startupFlowChecker;
    protected UpdateChecker updateChecker;
    protected CredentialsHandler credentialsHandler;
    protected AppPrefs sharedCache;
    protected ApiNotifier notifier;
    protected RalmefenIdClient ralmefenIdClient;
    protected BackendGateway backendGateway;
    protected HcSession hcSession;
    protected ServiceKeyStore utils;
    protected ApiListener apiListener;
    protected StatusTracker statusTracker;
    /**
     * Unlike most fields, this one, along with the sync service, polling service, rest client,
     * notifier, RalmefenId client and API listener, is never created here; its getter returns null
     * until the matching setter has run.
     */
    protected ServiceBinder serviceBinder;
    protected SyncManager syncManager;
    protected UpdateManager updateManager;
    protected HcConnection hcConnection;

    /**
     * prefs is the only field filled at construction; every other field starts null and is filled
     * by its getter or setter.
     */
    public ServiceLocator() {
        this.prefs = new LogSettings();
    }

    /**
     * Creates the locator on the first call and returns that same object afterwards. The null
     * check takes no lock, unlike HcSystemManager.getInstance, so the first call is expected to
     * happen on one thread.
     */
    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public StatusTracker getStatusTracker() {
        if (statusTracker == null) statusTracker = new StatusTracker();
        return statusTracker;
    }

    /**
     * Builds the dispatcher once and then reuses it. Nothing in this class clears the field, so
     * the handlers keep whatever command sender they received at that first call.
     */
    public RequestDispatcher getDispatcher() {
        if (dispatcher == null) {
            initDispatcher();
        }
        return dispatcher;
    }

    /**
     * Protected, so a subclass can override it to install a different dispatcher while keeping the
     * lazy check in getDispatcher.
     */
    protected void initDispatcher() {
        HandlerRegistry handlers = createCommandHandlers();
        dispatcher = new RequestDispatcher(handlers);
    }

    /**
     * Each call creates a fresh DefaultHandlerRegistry, so the dispatcher and the ApiClient hold
     * separate registries with separate handler objects. Every handler gets getCommandSender(),
     * which builds the sender on its first call and returns that same one afterwards, so all
     * handlers share one sender.
     */
    private HandlerRegistry createCommandHandlers() {
        HandlerRegistry handlers = new DefaultHandlerRegistry();

        handlers.register(new CallAction(getCommandSender()));
        handlers.register(new StartScene(getCommandSender()));
        handlers.register(new GetSettingsInfo(getCommandSender()));
        handlers.register(new CallUiEvent(getCommandSender()));
        handlers.register(new SwapRooms(getCommandSender()));
        handlers.register(new PostUiEvent(getCommandSender()));
        handlers.register(new GetLocationSettings(getCommandSender()));
        handlers.register(new GetSections(getCommandSender()));
        handlers.register(new GetRooms(getCommandSender()));
        handlers.register(new GetHcDevices(getCommandSender()));
        handlers.register(new GetScenes(getCommandSender()));
        handlers.register(new GetWeather(getCommandSender()));
        handlers.register(new GetUsers(getCommandSender()));
        handlers.register(new GetPartitions(getCommandSender()));
        handlers.register(new GetAlarmScenes(getCommandSender()));
        handlers.register(new GetRgbPrograms(getCommandSender()));
        handlers.register(new GetFavoriteColors(getCommandSender()));
        handlers.register(new GetIcons(getCommandSender()));
        handlers.register(new GetRefreshStates(getCommandSender()));
        handlers.register(new GetLatestEvents(getCommandSender()));
        handlers.register(new GetOlderEvents(getCommandSender()));
        handlers.register(new GetNewerEvents(getCommandSender()));
        handlers.register(new GetEventsRange(getCommandSender()));
        handlers.register(new GetLastEvents(getCommandSender()));
        handlers.register(new GetEnergy(getCommandSender()));
        handlers.register(new GetImage(getCommandSender()));
        handlers.register(new GetPopups(getCommandSender()));
        handlers.register(new GetPopup(getCommandSender()));
        handlers.register(new RemovePopup(getCommandSender()));
        handlers.register(new ClearPopups(getCommandSender()));
        handlers.register(new SendPopupAction(getCommandSender()));
        handlers.register(new SaveLocation(getCommandSender()));
        handlers.register(new GetUrl(getCommandSender()));
        handlers.register(new GetHeatingZones(getCommandSender()));
        handlers.register(new GetHeatingZone(getCommandSender()));
        handlers.register(new CheckLoginStatus(getCommandSender()));
        handlers.register(new SaveHeatingZone(getCommandSender()));
        handlers.register(new MoveDevice(getCommandSender()));
        handlers.register(new SetIdleTimeout(getCommandSender()));
        handlers.register(new SetUnlockSequence(getCommandSender()));
        handlers.register(new DeletePushNotification(getCommandSender()));
        handlers.register(new SetAlarmEnabled(getCommandSender()));
        handlers.register(new GetPrivacyPolicy(getCommandSender()));
        handlers.register(new GetTermsOfService(getCommandSender()));
        handlers.register(new GetDevices(getCommandSender()));
        handlers.register(new CheckForUpdate(getCommandSender()));
        handlers.register(new StartUpdate(getCommandSender()));
        handlers.register(new GetUpdateProgress(getCommandSender()));
        handlers.register(new GetUpdateChangelog(getCommandSender()));
        handlers.register(new GetUpdateTerms(getCommandSender()));
        handlers.register(new SetHcName(getCommandSender()));
        handlers.register(new UpdateLocalUser(getCommandSender()));
        handlers.register(new VerifyLocalUser(getCommandSender()));
        handlers.register(new ResendLocalUserCode(getCommandSender()));
        handlers.register(new SetAlarmPin(getCommandSender()));
        handlers.register(new GetWizardStatus(getCommandSender()));

        handlers.register(new CheckPin(getCommandSender()));
        handlers.register(new LearnMode(getCommandSender()));
        handlers.register(new DeleteDevice(getCommandSender()));
        handlers.register(new SaveDevice(getCommandSender()));
        handlers.register(new AddRoom(getCommandSender()));
        handlers.register(new DeleteRoom(getCommandSender()));
        handlers.register(new AddSection(getCommandSender()));
        handlers.register(new DeleteSection(getCommandSender()));
        handlers.register(new SaveSchedule(getCommandSender()));

        return handlers;
    }

    /**
     * Builds the sender when none exists. Once built, the sender is kept: a later setConnection
     * changes the connection field but does not rebuild the sender, because nothing here clears
     * commandSender.
     */
    public CommandSender getCommandSender() {
        if (commandSender == null) {
            commandSender = createCommandSender();
        }
        return commandSender;
    }

    /**
     * Reads the address and credentials from the current connection, if one is set, only once,
     * when the sender is created, and passes an anonymous CommandCallback.
     */
    private DefaultCommandSender createCommandSender() {
        return new DefaultCommandSender(connection != null ? connection.getAddress() : null,
                connection != null ? connection.getCredentials() : null,
                new CommandCallback() {
                });
    }

    /**
     * Lazily built like the dispatcher. HcSystemManager.selectHcSystem also goes through this
     * getter, so selecting a system can be the call that first creates the client and its handler
     * registry.
     */
    public ApiClient getApiClient() {
        if (apiClient == null) {
            initApiClient();
        }

        return apiClient;
    }

    /**
     * Protected, so a subclass can replace the client. It builds its own registry through
     * createCommandHandlers instead of reusing the dispatcher's.
     */
    protected void initApiClient() {
        HandlerRegistry handlers = createCommandHandlers();
        apiClient = new ApiClient(handlers);
    }

    /**
     * Built once over the ApiClient, so loading the home and the app's own requests go through one
     * handler registry.
     */
    public HcConnection getHcConnection() {
        if (hcConnection == null) hcConnection = new HcConnection(getApiClient());
        return hcConnection;
    }

    public LogSettings getPrefs() {
        return prefs;
    }

    /**
     * Replaces the LogSettings created in the constructor; nothing here guards against null.
     */
    public void setPrefs(LogSettings prefs) {
        this.prefs = prefs;
    }

    public ConnectionSettings getConnection() {
        return connection;
    }

    /**
     * Takes effect for the command sender only if getCommandSender has not yet built one.
     */
    public void setConnection(ConnectionSettings connection) {
        this.connection = connection;
    }

    /**
     * Dereferences pollingService on the first call, so setPollingService must already have been
     * called. The manager listens to the notification source of the polling service set last.
     */
    public HomeNotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = new HomeNotificationManager(this.pollingService.getNotificationSource());

        return notificationManager;
    }

    /**
     * Returns null until initSetupCheck has been called.
     */
    public NetworkStateChecker getSetupCheck() {
        return setupCheck;
    }

    /**
     * Each call replaces the checker. The anonymous checker captures the given context and asks
     * NetworkHelper again on every isNetworkAvailable call, so the answer follows the current
     * connection state, not the state at setup.
     */
    public void initSetupCheck(final Context context) {
        setupCheck = new NetworkStateChecker() {
            @Override
            public boolean isNetworkAvailable() {
                return NetworkHelper.isWifiOrEthernetConnected(context);
            }
        };
    }

    public SyncService getSyncService() {
        return syncService;
    }

    public void setSyncService(SyncService syncService) {
        this.syncService = syncService;
    }

    public PollingService getPollingService() {
        return pollingService;
    }

    public void setPollingService(PollingService pollingService) {
        this.pollingService = pollingService;
        notificationManager = null;
    }

    /**
     * Built once with the context from BaseApplication.getContext() at the time of the first call.
     */
    public LocationProvider getLocationProvider() {
        if (locationProvider == null)
            locationProvider = new DeviceLocationProvider(BaseApplication.getContext());

        return locationProvider;
    }

    /**
     * Locale.getDefault() is read only when the provider is first built, so a later change of the
     * default locale does not reach the cached geocoder.
     */
    public GeocoderProvider getGeocoderProvider() {
        if (geocoderProvider == null) {
            android.location.Geocoder geocoder = new android.location.Geocoder(BaseApplication.getContext(), Locale.getDefault());
            geocoderProvider = new AndroidGeocoderProvider(geocoder);
        }
        return geocoderProvider;
    }


    public RestClient getRestClient() {
        return restClient;
    }

    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * Shares the AppPrefs instance from getSharedCache, and calling it creates that cache if
     * needed.
     */
    /**
     * One checker for the app, so the update it last found stays available to the pages.
     */
    public UpdateChecker getUpdateChecker() {
        if (updateChecker == null)
            updateChecker = new UpdateChecker();
        return updateChecker;
    }

    public StartupFlowChecker getStartupFlowChecker() {
        if (startupFlowChecker == null)
            startupFlowChecker = new StartupFlowChecker();
        return startupFlowChecker;
    }

    public WizardSession getWizardSession() {
        if (wizardSession == null)
            wizardSession = new WizardSession(getSharedCache());
        return wizardSession;
    }

    /**
     * One AppPrefs object is shared by the wizard session, the sync and update managers, and
     * HcSystemManager, whose constructor fetches it from here.
     */
    public AppPrefs getSharedCache() {
        if (sharedCache == null)
            sharedCache = new AppPrefs();
        return sharedCache;
    }

    public ApiNotifier getNotifier() {
        return this.notifier;
    }

    public void setNotifier(ApiNotifier notifier) {
        this.notifier = notifier;
    }

    public void setRalmefenIdClient(RalmefenIdClient ralmefenIdClient) {
        this.ralmefenIdClient = ralmefenIdClient;
    }

    public RalmefenIdClient getRalmefenIdClient() {
        return this.ralmefenIdClient;
    }

    /**
     * Lazily creates DefaultBackendGateway; there is no setter, so only a subclass can supply a
     * different gateway.
     */
    public BackendGateway getBackendGateway() {
        if (backendGateway == null) backendGateway = new DefaultBackendGateway();
        return backendGateway;
    }

    public void setHcSession(HcSession hcSession) {
        this.hcSession = hcSession;
    }

    /**
     * On the first call, this resolves the active system through HcSystemManager, which may hand
     * back a fake system when nothing saved resolves. setHcSession replaces the cached session.
     */
    public HcSession getHcSession() {
        if (hcSession == null) hcSession = new HcSession(HcSystemManager.getActiveHcSystem(), false);
        return hcSession;
    }

    /**
     * Lazily created and then reused for the life of the locator.
     */
    public ServiceKeyStore getUtils() {
        if (utils == null) utils = new ServiceKeyStore();
        return utils;
    }

    /**
     * Set by the activity; null until then.
     */
    public CredentialsHandler getCredentialsHandler() {
        return credentialsHandler;
    }

    public void setCredentialsHandler(CredentialsHandler credentialsHandler) {
        this.credentialsHandler = credentialsHandler;
    }

    public ApiListener getApiListener() {
        return apiListener;
    }

    public void setApiListener(ApiListener apiListener) {
        this.apiListener = apiListener;
    }

    public ServiceBinder getServiceBinder() {
        return serviceBinder;
    }

    public void setServiceBinder(ServiceBinder serviceBinder) {
        this.serviceBinder = serviceBinder;
    }

    public SyncManager getSyncManager() {
        // Uses the same AppPrefs as the wizard session and update manager, so settings any of them
        // write are visible to the others.
        if (syncManager == null) syncManager = new SyncManager(getSharedCache());
        return syncManager;
    }

    public UpdateManager getUpdateManager() {
        // Like the sync manager, it is built once on top of the shared AppPrefs.
        if (updateManager == null) updateManager = new UpdateManager(getSharedCache());
        return updateManager;
    }
}
