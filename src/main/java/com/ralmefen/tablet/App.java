/*
 * The tablet's Application. initDependencies builds the dependency component (the Ralmefen ID
 * client and its services, the fingerprint helper, the wizard services), takes the Ralmefen ID
 * client from it and fills the ServiceLocator with the parts the backend asks it for: the
 * Ralmefen ID client, the cloud's REST client (its base URL is a setting), the notifier that
 * connects to a Home Center, the polling and sync services, the notification manager that
 * passes the Home Center's notifications on, and the listener that stops the polling. Crash reports go to LoggingHelper; after an out-of-memory crash MainActivity is
 * started again.
 *
 * Two settings serve testing: ralmefen.autoLogin (with ralmefen.autoLogin.login / .password)
 * fills the Home Center login form, ralmefen.testData fills the Ralmefen ID forms with the first
 * test account. Both are off unless set to true.
 */
package com.ralmefen.tablet;

import com.ralmefen.FirstTestAccount;
import com.ralmefen.backend.api.RestClient;
import com.ralmefen.backend.api.listeners.ApiListener;
import com.ralmefen.backend.api.listeners.ApiNotifier;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.DiagnosticReporter;
import com.ralmefen.backend.services.PollingService;
import com.ralmefen.backend.services.SyncService;
import com.ralmefen.backend.services.binding.ServiceBinder;
import com.ralmefen.fingerprint.di.FingerprintModule;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.di.module.RalmefenIdModule;
import com.ralmefen.tablet.di.component.AppComponent;
import com.ralmefen.tablet.di.component.DaggerAppComponent;
import com.ralmefen.tablet.power.LoggingHelper;

public class App extends BaseApplication {

    /**
     * Login and password the Home Center login form is filled with, when enabled.
     */
    public static class AutoLogin {
        public boolean isEnabled() {
            return Boolean.getBoolean("ralmefen.autoLogin");
        }

        public String getLogin() {
            return System.getProperty("ralmefen.autoLogin.login", "");
        }

        public String getPassword() {
            return System.getProperty("ralmefen.autoLogin.password", "");
        }
    }

    /**
     * The Ralmefen ID account the sign-in forms are filled with, when enabled.
     */
    public static class TestData {
        private final FirstTestAccount account = new FirstTestAccount();

        public boolean isEnabled() {
            return Boolean.getBoolean("ralmefen.testData");
        }

        public String getEmail() {
            return account.getEmail();
        }

        public String getPassword() {
            return account.getPassword();
        }
    }

    private static final AutoLogin autoLogin = new AutoLogin();
    private static final TestData testData = new TestData();

    /**
     * Written by the component's inject(App), through AppCommunicationSetter.
     */
    RalmefenIdClient ralmefenIdClient;
    private AppComponent appComponent;
    private DiagnosticReporter diagnosticReporter;

    public static App getInstance() {
        return (App) instance;
    }

    public static AutoLogin getAutoLogin() {
        return autoLogin;
    }

    public static TestData getTestData() {
        return testData;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    protected void initDependencies() {
        appComponent = DaggerAppComponent.builder()
                .setRalmefenIdModule(new RalmefenIdModule(this))
                .setNetworkModule(new FingerprintModule(this))
                .build();
        appComponent.inject(this);

        final ServiceLocator locator = ServiceLocator.getInstance();
        locator.setRalmefenIdClient(ralmefenIdClient);
        locator.setRestClient(new RestClient());
        locator.setNotifier(new ApiNotifier(locator.getHcConnection()));
        locator.setPollingService(new PollingService());
        // the Home Center's notifications reach the app's event bus through the polling
        locator.getNotificationManager();
        locator.setSyncService(new SyncService());
        locator.setServiceBinder(new ServiceBinder());
        locator.setApiListener(new ApiListener() {
            @Override
            public void stopListening() {
                locator.getPollingService().stop();
            }
        });
        locator.initSetupCheck(this);
    }

    @Override
    public DiagnosticReporter getDiagnosticReporter() {
        if (diagnosticReporter == null) {
            diagnosticReporter = new LoggingHelper();
        }
        return diagnosticReporter;
    }

    @Override
    protected Class getActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected boolean isRestartEnabled() {
        return true;
    }
}
