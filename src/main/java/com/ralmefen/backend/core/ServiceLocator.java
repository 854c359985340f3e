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
import com.ralmefen.backend.api.RequestDispatcher;
import com.ralmefen.backend.api.RestClient;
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
import com.ralmefen.dispatch.handlers.DeletePushNotification;
import com.ralmefen.dispatch.handlers.DispatchHandler02;
import com.ralmefen.dispatch.handlers.DispatchHandler03;
import com.ralmefen.dispatch.handlers.DispatchHandler07;
import com.ralmefen.dispatch.handlers.DispatchHandler08;
import com.ralmefen.dispatch.handlers.DispatchHandler09;
import com.ralmefen.dispatch.handlers.DispatchHandler10;
import com.ralmefen.dispatch.handlers.DispatchHandler11;
import com.ralmefen.dispatch.handlers.DispatchHandler12;
import com.ralmefen.dispatch.handlers.DispatchHandler13;
import com.ralmefen.dispatch.handlers.DispatchHandler14;
import com.ralmefen.dispatch.handlers.DispatchHandler15;
import com.ralmefen.dispatch.handlers.DispatchHandler16;
import com.ralmefen.dispatch.handlers.DispatchHandler17;
import com.ralmefen.dispatch.handlers.DispatchHandler18;
import com.ralmefen.dispatch.handlers.DispatchHandler19;
import com.ralmefen.dispatch.handlers.DispatchHandler20;
import com.ralmefen.dispatch.handlers.DispatchHandler21;
import com.ralmefen.dispatch.handlers.DispatchHandler22;
import com.ralmefen.dispatch.handlers.DispatchHandler23;
import com.ralmefen.dispatch.handlers.DispatchHandler24;
import com.ralmefen.dispatch.handlers.DispatchHandler25;
import com.ralmefen.dispatch.handlers.DispatchHandler26;
import com.ralmefen.dispatch.handlers.DispatchHandler27;
import com.ralmefen.dispatch.handlers.DispatchHandler28;
import com.ralmefen.dispatch.handlers.DispatchHandler29;
import com.ralmefen.dispatch.handlers.DispatchHandler30;
import com.ralmefen.dispatch.handlers.DispatchHandler31;
import com.ralmefen.dispatch.handlers.DispatchHandler32;
import com.ralmefen.dispatch.handlers.DispatchHandler34;
import com.ralmefen.dispatch.handlers.DispatchHandler35;
import com.ralmefen.dispatch.handlers.DispatchHandler36;
import com.ralmefen.dispatch.handlers.DispatchHandler39;
import com.ralmefen.dispatch.handlers.DispatchHandler40;
import com.ralmefen.dispatch.handlers.DispatchHandler41;
import com.ralmefen.dispatch.handlers.DispatchHandler43;
import com.ralmefen.dispatch.handlers.DispatchHandler45;
import com.ralmefen.dispatch.handlers.DispatchHandler46;
import com.ralmefen.dispatch.handlers.DispatchHandler47;
import com.ralmefen.dispatch.handlers.DispatchHandler48;
import com.ralmefen.dispatch.handlers.DispatchHandler49;
import com.ralmefen.dispatch.handlers.DispatchHandler50;
import com.ralmefen.dispatch.handlers.DispatchHandler51;
import com.ralmefen.dispatch.handlers.DispatchHandler52;
import com.ralmefen.dispatch.handlers.DispatchHandler53;
import com.ralmefen.dispatch.handlers.DispatchHandler55;
import com.ralmefen.dispatch.handlers.DispatchHandler57;
import com.ralmefen.dispatch.handlers.DispatchHandler58;
import com.ralmefen.dispatch.handlers.DispatchHandler60;
import com.ralmefen.dispatch.handlers.DispatchHandler61;
import com.ralmefen.dispatch.handlers.DispatchHandler62;
import com.ralmefen.dispatch.handlers.DispatchHandler63;
import com.ralmefen.dispatch.handlers.DispatchHandler64;
import com.ralmefen.dispatch.handlers.DispatchHandler65;
import com.ralmefen.dispatch.handlers.DispatchHandler66;
import com.ralmefen.dispatch.handlers.DispatchHandler67;
import com.ralmefen.dispatch.handlers.DispatchHandler68;
import com.ralmefen.dispatch.handlers.DispatchHandler69;
import com.ralmefen.dispatch.handlers.DispatchHandler70;
import com.ralmefen.dispatch.handlers.DispatchHandler72;
import com.ralmefen.dispatch.handlers.DispatchHandler73;
import com.ralmefen.dispatch.handlers.DispatchHandler74;
import com.ralmefen.dispatch.handlers.DispatchHandler75;
import com.ralmefen.dispatch.handlers.DispatchHandler77;
import com.ralmefen.dispatch.handlers.DispatchHandler78;
import com.ralmefen.dispatch.handlers.DispatchHandler80;
import com.ralmefen.dispatch.handlers.DispatchHandler81;
import com.ralmefen.dispatch.handlers.DispatchHandler82;
import com.ralmefen.dispatch.handlers.DispatchHandler83;
import com.ralmefen.dispatch.handlers.DispatchHandler84;
import com.ralmefen.dispatch.handlers.GetDevices;
import com.ralmefen.dispatch.handlers.GetPrivacyPolicy;
import com.ralmefen.dispatch.handlers.GetTermsOfService;
import com.ralmefen.dispatch.handlers.PostUiEvent;
import com.ralmefen.dispatch.handlers.SetAlarmEnabled;
import com.ralmefen.dispatch.handlers.SetIdleTimeout;
import com.ralmefen.dispatch.handlers.SetUnlockSequence;
import com.ralmefen.dispatch.handlers.SwapRooms;
import com.ralmefen.execution.CommandCallback;
import com.ralmefen.execution.DefaultHandlerRegistry;
import com.ralmefen.execution.HandlerRegistry;
import com.ralmefen.execution.api.CommandSender;
import com.ralmefen.execution.api.ConnectionSettings;
import com.ralmefen.execution.impl.DefaultCommandSender;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.hc_wizard.HcSession;
import com.ralmefen.hc_wizard.NetworkStateChecker;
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
     * Stays null until setConnection is called, and getCommandSender cannot build a sender before
     * then.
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
     * handlers share one sender. If setConnection has not run yet, getCommandSender returns null
     * and every handler is constructed with null.
     */
    private HandlerRegistry createCommandHandlers() {
        HandlerRegistry handlers = new DefaultHandlerRegistry();

        handlers.register(new CallAction(getCommandSender()));
        handlers.register(new DispatchHandler02(getCommandSender()));
        handlers.register(new DispatchHandler03(getCommandSender()));
        handlers.register(new CallUiEvent(getCommandSender()));
        handlers.register(new SwapRooms(getCommandSender()));
        handlers.register(new PostUiEvent(getCommandSender()));
        handlers.register(new DispatchHandler07(getCommandSender()));
        handlers.register(new DispatchHandler08(getCommandSender()));
        handlers.register(new DispatchHandler09(getCommandSender()));
        handlers.register(new DispatchHandler10(getCommandSender()));
        handlers.register(new DispatchHandler11(getCommandSender()));
        handlers.register(new DispatchHandler12(getCommandSender()));
        handlers.register(new DispatchHandler13(getCommandSender()));
        handlers.register(new DispatchHandler14(getCommandSender()));
        handlers.register(new DispatchHandler15(getCommandSender()));
        handlers.register(new DispatchHandler16(getCommandSender()));
        handlers.register(new DispatchHandler17(getCommandSender()));
        handlers.register(new DispatchHandler18(getCommandSender()));
        handlers.register(new DispatchHandler19(getCommandSender()));
        handlers.register(new DispatchHandler20(getCommandSender()));
        handlers.register(new DispatchHandler21(getCommandSender()));
        handlers.register(new DispatchHandler22(getCommandSender()));
        handlers.register(new DispatchHandler23(getCommandSender()));
        handlers.register(new DispatchHandler24(getCommandSender()));
        handlers.register(new DispatchHandler25(getCommandSender()));
        handlers.register(new DispatchHandler26(getCommandSender()));
        handlers.register(new DispatchHandler27(getCommandSender()));
        handlers.register(new DispatchHandler28(getCommandSender()));
        handlers.register(new DispatchHandler29(getCommandSender()));
        handlers.register(new DispatchHandler30(getCommandSender()));
        handlers.register(new DispatchHandler31(getCommandSender()));
        handlers.register(new DispatchHandler32(getCommandSender()));
        handlers.register(new CheckLoginStatus(getCommandSender()));
        handlers.register(new DispatchHandler34(getCommandSender()));
        handlers.register(new DispatchHandler35(getCommandSender()));
        handlers.register(new DispatchHandler36(getCommandSender()));
        handlers.register(new SetIdleTimeout(getCommandSender()));
        handlers.register(new SetUnlockSequence(getCommandSender()));
        handlers.register(new DispatchHandler39(getCommandSender()));
        handlers.register(new DispatchHandler40(getCommandSender()));
        handlers.register(new DispatchHandler41(getCommandSender()));
        handlers.register(new DeletePushNotification(getCommandSender()));
        handlers.register(new DispatchHandler43(getCommandSender()));
        handlers.register(new SetAlarmEnabled(getCommandSender()));
        handlers.register(new DispatchHandler45(getCommandSender()));
        handlers.register(new DispatchHandler46(getCommandSender()));
        handlers.register(new DispatchHandler47(getCommandSender()));
        handlers.register(new DispatchHandler48(getCommandSender()));
        handlers.register(new DispatchHandler49(getCommandSender()));
        handlers.register(new DispatchHandler50(getCommandSender()));
        handlers.register(new DispatchHandler51(getCommandSender()));
        handlers.register(new DispatchHandler52(getCommandSender()));
        handlers.register(new DispatchHandler53(getCommandSender()));
        handlers.register(new GetPrivacyPolicy(getCommandSender()));
        handlers.register(new DispatchHandler55(getCommandSender()));
        handlers.register(new GetTermsOfService(getCommandSender()));
        handlers.register(new DispatchHandler57(getCommandSender()));
        handlers.register(new DispatchHandler58(getCommandSender()));
        handlers.register(new GetDevices(getCommandSender()));
        handlers.register(new DispatchHandler60(getCommandSender()));
        handlers.register(new DispatchHandler61(getCommandSender()));
        handlers.register(new DispatchHandler62(getCommandSender()));
        handlers.register(new DispatchHandler63(getCommandSender()));
        handlers.register(new DispatchHandler64(getCommandSender()));
        handlers.register(new DispatchHandler65(getCommandSender()));
        handlers.register(new DispatchHandler66(getCommandSender()));
        handlers.register(new DispatchHandler67(getCommandSender()));
        handlers.register(new DispatchHandler68(getCommandSender()));
        handlers.register(new DispatchHandler69(getCommandSender()));
        handlers.register(new DispatchHandler70(getCommandSender()));
        handlers.register(new DispatchHandler49(getCommandSender()));
        handlers.register(new DispatchHandler72(getCommandSender()));
        handlers.register(new DispatchHandler73(getCommandSender()));
        handlers.register(new DispatchHandler74(getCommandSender()));
        handlers.register(new DispatchHandler75(getCommandSender()));
        handlers.register(new CheckForUpdate(getCommandSender()));
        handlers.register(new DispatchHandler77(getCommandSender()));
        handlers.register(new DispatchHandler78(getCommandSender()));

        handlers.register(new CheckPin(getCommandSender()));
        handlers.register(new DispatchHandler80(getCommandSender()));
        handlers.register(new DispatchHandler81(getCommandSender()));
        handlers.register(new DispatchHandler82(getCommandSender()));
        handlers.register(new DispatchHandler83(getCommandSender()));
        handlers.register(new DispatchHandler84(getCommandSender()));

        return handlers;
    }

    /**
     * Builds the sender only when none exists and a connection has been set; before setConnection
     * this returns null. Once built, the sender is kept: a later setConnection changes the
     * connection field but does not rebuild the sender, because nothing here clears commandSender.
     */
    public CommandSender getCommandSender() {
        if (commandSender == null && connection != null) {
            commandSender = createCommandSender();
        }
        return commandSender;
    }

    /**
     * Reads the address and credentials from the current connection only once, when the sender is
     * created, and passes an anonymous CommandCallback.
     */
    private DefaultCommandSender createCommandSender() {
        return new DefaultCommandSender(connection.getAddress(), connection.getCredentials(),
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
     * called. The manager keeps the notification source it was built with, even if a different
     * polling service is set later.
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
