/*
 * Dagger component that wires the RalmefenId, commons, fingerprint and tablet service modules into
 * the types listed in AppComponent. The builder collects module instances, and initialize wraps
 * every factory in DoubleCheck so each dependency is created lazily, once per component, and then
 * reused. Each inject method pulls the singletons it needs and hands them to a per-type setter or
 * injector helper. Because providers are passed into later factories, initialize must build them
 * in dependency order; the first get() on a downstream provider then creates its whole upstream
 * chain.
 */
package com.ralmefen.tablet.di.component;

import android.content.Context;

import com.ralmefen.commons.di.module.ButtonStateHelperFactory;
import com.ralmefen.commons.di.module.CommonsModule;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.ralmefen_id.communication.RalmefenIdCommunication;
import com.ralmefen.ralmefen_id.communication.RalmefenIdConnection;
import com.ralmefen.ralmefen_id.communication.account.AccountService;
import com.ralmefen.ralmefen_id.communication.account.hc.HcAccountService;
import com.ralmefen.ralmefen_id.di.module.AccountServiceFactory;
import com.ralmefen.ralmefen_id.di.module.ApiClientFactory;
import com.ralmefen.ralmefen_id.di.module.AuthConfigFactory;
import com.ralmefen.ralmefen_id.di.module.CommunicationFactory;
import com.ralmefen.ralmefen_id.di.module.ConnectionFactory;
import com.ralmefen.ralmefen_id.di.module.RalmefenIdClientFactory;
import com.ralmefen.ralmefen_id.di.module.RalmefenIdModule;
import com.ralmefen.ralmefen_id.di.module.HcAccountServiceFactory;
import com.ralmefen.ralmefen_id.di.module.PreferencesFactory;
import com.ralmefen.ralmefen_id.di.module.StorageFactory;
import com.ralmefen.ralmefen_id.storage.RalmefenIdStorage;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.fingerprint.di.FingerprintContextFactory;
import com.ralmefen.fingerprint.di.FingerprintHelperFactory;
import com.ralmefen.fingerprint.di.FingerprintModule;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.hc_wizard.di.module.HcWizardModule;
import com.ralmefen.network.client.ApiClient;
import com.ralmefen.oauth.config.AuthConfig;
import com.ralmefen.oauth.prefs.AuthPreferences;
import com.ralmefen.tablet.ActivityFieldSetter;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.AppCommunicationSetter;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.di.services.ServicesModule;
import com.ralmefen.tablet.di.services.TabletServiceFactory;
import com.ralmefen.tablet.di.services.WizardFactory;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.TermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.TermsAcceptanceFragmentInjector;
import com.ralmefen.tablet.hc_wizard.fibaroid.migration.MigrationBinder;
import com.ralmefen.tablet.hc_wizard.fibaroid.migration.MigrationFragment;
import com.ralmefen.tablet.hc_wizard.newfibaroid.NewRalmefenIdFragment;
import com.ralmefen.tablet.hc_wizard.newfibaroid.NewRalmefenIdInjector;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginInjector;
import com.ralmefen.tablet.hc_wizard.resetpassword.ResetPasswordFragment;
import com.ralmefen.tablet.hc_wizard.resetpassword.ResetPasswordInjector;
import com.ralmefen.tablet.hc_wizard.verification.VerificationCodeStep;
import com.ralmefen.tablet.hc_wizard.verification.VerificationInjector;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderBinder;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderFragment;
import com.ralmefen.tablet.hc_wizard.connection.LocalLoginFragment;
import com.ralmefen.tablet.hc_wizard.connection.LocalLoginFragmentInjector;
import com.ralmefen.tablet.hc_wizard.connection.ManualAddingFragment;
import com.ralmefen.tablet.hc_wizard.connection.ManualAddingFragmentInjector;
import com.ralmefen.tablet.hc_wizard.fid_reminder.RalmefenIdNotificationReceiver;
import com.ralmefen.tablet.power.AlarmHelper;
import com.ralmefen.tablet.power.AlarmHelperDialogs;
import com.ralmefen.tablet.server.ManageServersFragment;
import com.ralmefen.tablet.server.ServersFragmentBinder;
import com.ralmefen.tablet.services.SetupWizardService;
import com.ralmefen.tablet.settings.SettingsDialog;
import com.ralmefen.tablet.settings.SettingsDialogInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every field is assigned once in initialize and never reassigned. Several names differ from
   * what they hold: for example, viewFactoryProvider holds the ButtonStateHelper and
   * eventBusProvider holds the FingerprintHelper.
   */
  private Provider<ApiClient> apiClientProvider;

  private Provider<RalmefenIdCommunication> communicationProvider;

  private Provider<AuthConfig> authConfigProvider;

  private Provider<RalmefenIdConnection> connectionProvider;

  private Provider<RalmefenIdStorage> storageProvider;

  private Provider<AuthPreferences> preferencesProvider;

  /**
   * Supplies the RalmefenIdClient used by most inject methods and by the HC account, wizard and
   * setup service factories.
   */
  private Provider<RalmefenIdClient> sessionProvider;

  private Provider<ButtonStateHelper> viewFactoryProvider;

  private Provider<AccountService> deviceServiceProvider;

  private Provider<HcAccountService> hcServiceProvider;

  private Provider<HcWizardService> wizardControllerProvider;

  private Provider<SetupWizardService> servicesProvider;

  private Provider<Context> contextProvider;

  private Provider<FingerprintHelper> eventBusProvider;

  /**
   * Private, so instances only come from AppComponentBuilder.build, which has already checked or
   * defaulted every module.
   */
  private DaggerAppComponent(AppComponentBuilder builder) {
    initialize(builder);
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
    // DoubleCheck.provider memoises the factory: the first get() creates the ApiClient under a
    // lock, and later calls return the same object.
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(builder.ralmefenIdModule));
    // Needs apiClientProvider to be assigned first, because a still-null field passed here would
    // make later get() calls fail.
    this.communicationProvider = DoubleCheck.provider(CommunicationFactory.create(builder.ralmefenIdModule, apiClientProvider));
    this.authConfigProvider = DoubleCheck.provider(AuthConfigFactory.create(builder.ralmefenIdModule));
    this.connectionProvider =
        DoubleCheck.provider(ConnectionFactory.create(builder.ralmefenIdModule, authConfigProvider));
    this.storageProvider = DoubleCheck.provider(StorageFactory.create(builder.ralmefenIdModule));
    this.preferencesProvider = DoubleCheck.provider(PreferencesFactory.create(builder.ralmefenIdModule));
    // RalmefenIdClient and AccountService take the same four providers, so both share one
    // communication, connection, storage and preferences instance.
    this.sessionProvider =
        DoubleCheck.provider(
            RalmefenIdClientFactory.create(
                builder.ralmefenIdModule,
                communicationProvider,
                connectionProvider,
                storageProvider,
                preferencesProvider));
    // The ButtonStateHelper comes from the commons module, which build creates by default when it
    // is not set.
    this.viewFactoryProvider = DoubleCheck.provider(ButtonStateHelperFactory.create(builder.commonsModule));
    this.deviceServiceProvider =
        DoubleCheck.provider(
            AccountServiceFactory.create(
                builder.ralmefenIdModule,
                communicationProvider,
                connectionProvider,
                storageProvider,
                preferencesProvider));
    // Built only after deviceServiceProvider and sessionProvider exist, and reuses their
    // singletons.
    this.hcServiceProvider =
        DoubleCheck.provider(HcAccountServiceFactory.create(builder.ralmefenIdModule, deviceServiceProvider, sessionProvider));
    // The tablet ServicesModule builds the wizard service from the HC account service and the
    // session. The setup wizard service on the next line depends on this wizard provider in turn.
    this.wizardControllerProvider =
            DoubleCheck.provider(WizardFactory.create(builder.appModule, hcServiceProvider, sessionProvider));
    this.servicesProvider =
            DoubleCheck.provider(TabletServiceFactory.create(builder.appModule, sessionProvider, wizardControllerProvider));
    // Both fingerprint providers come from the FingerprintModule stored as networkModule. The
    // context provider is built first because the helper factory takes it.
    this.contextProvider = DoubleCheck.provider(FingerprintContextFactory.create(builder.networkModule));
    this.eventBusProvider =
            DoubleCheck.provider(FingerprintHelperFactory.create(builder.networkModule, contextProvider));
  }

  /**
   * Each public inject delegates to a private helper that sets fields and returns the same
   * instance; the return value is ignored.
   */
  @Override
  public void inject(App app) {
    injectApp(app);
  }

  @Override
  public void inject(LocalLoginFragment loginFragment) {
    injectLocalLoginFragment(loginFragment);
  }

  @Override
  public void inject(ManualAddingFragment manualAddingFragment) {
    injectManualAddingFragment(manualAddingFragment);
  }

  @Override
  public void inject(MigrationFragment migrationStep) {
    injectMigrationStep(migrationStep);
  }

  @Override
  public void inject(RemoteLoginFragment remoteLoginFragment) {
    // Only the ButtonStateHelper is handed over, as the fragment's validator.
    injectSuperRemoteLoginFragment(remoteLoginFragment);
  }

  @Override
  public void inject(ResetPasswordFragment resetPasswordFragment) {
    injectResetPasswordFragment(resetPasswordFragment);
  }

  @Override
  public void inject(NewRalmefenIdFragment newRalmefenIdFragment) {
    injectNewRalmefenIdFragment(newRalmefenIdFragment);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(ManageServersFragment serverFragment) {
    injectManageServersFragment(serverFragment);
  }

  @Override
  public void inject(VerificationCodeStep verificationCodeStep) {
    injectVerificationCodeStep(verificationCodeStep);
  }

  @Override
  public void inject(HcFinderFragment hcFinderFragment) {
    injectHcFinderFragment(hcFinderFragment);
  }

  @Override
  public void inject(SettingsDialog settingsDialog) {
    injectSettingsDialog(settingsDialog);
  }

  @Override
  public void inject(AlarmHelper helper) {
    injectAlarmHelper(helper);
  }

  @Override
  public void inject(TermsAcceptanceFragment fragment) {
    injectTermsAcceptanceFragment(fragment);
  }

  @Override
  public void inject(RalmefenIdNotificationReceiver receiver) {
    receiver.setRalmefenIdClient(sessionProvider.get());
  }

  /**
   * The first sessionProvider.get() anywhere also builds the communication, connection, storage
   * and preferences singletons behind it.
   */
  private App injectApp(App instance) {
    AppCommunicationSetter.setCommunicationClient(instance, sessionProvider.get());
    return instance;
  }

  private LocalLoginFragment injectLocalLoginFragment(
      LocalLoginFragment instance) {
    LocalLoginFragmentInjector.injectFormHelper(instance, viewFactoryProvider.get());
    return instance;
  }

  private ManualAddingFragment injectManualAddingFragment(
      ManualAddingFragment instance) {
    ManualAddingFragmentInjector.injectFormHelper(instance, viewFactoryProvider.get());
    return instance;
  }

  private MigrationFragment injectMigrationStep(
      MigrationFragment instance) {
    MigrationBinder.setFormHelper(instance, viewFactoryProvider.get());
    MigrationBinder.setCommunication(instance, sessionProvider.get());
    return instance;
  }

  private RemoteLoginFragment injectSuperRemoteLoginFragment(
      RemoteLoginFragment instance) {
    RemoteLoginInjector.injectValidator(instance, viewFactoryProvider.get());
    return instance;
  }

  /**
   * Touches five providers. hcServiceProvider.get() here reuses the AccountService and
   * RalmefenIdClient obtained on the lines before, since each is a singleton.
   */
  private ResetPasswordFragment injectResetPasswordFragment(
      ResetPasswordFragment instance) {
    ResetPasswordInjector.injectFormHelper(instance, viewFactoryProvider.get());
    ResetPasswordInjector.injectCommunicator(instance, deviceServiceProvider.get());
    ResetPasswordInjector.injectRalmefenIdService(instance, sessionProvider.get());
    ResetPasswordInjector.injectHcAccountService(instance, hcServiceProvider.get());
    ResetPasswordInjector.injectSetupWizardService(instance, servicesProvider.get());
    return instance;
  }

  /**
   * NewRalmefenIdFragment gets the ButtonStateHelper as its validator, plus the AccountService and
   * the RalmefenIdClient.
   */
  private NewRalmefenIdFragment injectNewRalmefenIdFragment(
      NewRalmefenIdFragment instance) {
    NewRalmefenIdInjector.injectValidator(instance, viewFactoryProvider.get());
    NewRalmefenIdInjector.injectCommunicator(instance, deviceServiceProvider.get());
    NewRalmefenIdInjector.injectRalmefenIdService(instance, sessionProvider.get());
    return instance;
  }

  /**
   * The wizard service is fetched first, so on a fresh component its get() creates the account
   * service, session and HC account service chain before the setup wizard service needs them.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    ActivityFieldSetter.setHcWizardService(instance, wizardControllerProvider.get());
    ActivityFieldSetter.setRalmefenIdClient(instance, sessionProvider.get());
    ActivityFieldSetter.setSetupWizardService(instance, servicesProvider.get());
    return instance;
  }

  private ManageServersFragment injectManageServersFragment(
      ManageServersFragment instance) {
    ServersFragmentBinder.bindCommunication(instance, sessionProvider.get());
    return instance;
  }

  /**
   * VerificationCodeStep gets the AccountService as communicator, the RalmefenIdClient as session
   * and the setup wizard service.
   */
  private VerificationCodeStep injectVerificationCodeStep(
      VerificationCodeStep instance) {
    VerificationInjector.setCommunicator(instance, deviceServiceProvider.get());
    VerificationInjector.setSession(instance, sessionProvider.get());
    VerificationInjector.setService(instance, servicesProvider.get());
    return instance;
  }

  private HcFinderFragment injectHcFinderFragment(
      HcFinderFragment instance) {
    HcFinderBinder.setCommunication(instance, sessionProvider.get());
    return instance;
  }

  /**
   * Combines the wizard service and session from the RalmefenId side with the FingerprintHelper from
   * the fingerprint module.
   */
  private SettingsDialog injectSettingsDialog(
      SettingsDialog instance) {
    SettingsDialogInjector.setHcWizardService(instance, wizardControllerProvider.get());
    SettingsDialogInjector.setRalmefenIdClient(instance, sessionProvider.get());
    SettingsDialogInjector.setFingerprintHelper(instance, eventBusProvider.get());
    return instance;
  }

  /**
   * The alarm helper only receives the FingerprintHelper, handed over through AlarmHelperDialogs.
   */
  private AlarmHelper injectAlarmHelper(
      AlarmHelper instance) {
    AlarmHelperDialogs.setDialogs(instance, eventBusProvider.get());
    return instance;
  }

  /**
   * Uses five singletons. The order of the get() calls only decides which call triggers creation,
   * never which instances are returned.
   */
  private TermsAcceptanceFragment injectTermsAcceptanceFragment(
      TermsAcceptanceFragment instance) {
    TermsAcceptanceFragmentInjector.injectAcceptanceBinder(instance, viewFactoryProvider.get());
    TermsAcceptanceFragmentInjector.injectRalmefenIdApi(instance, deviceServiceProvider.get());
    TermsAcceptanceFragmentInjector.injectCommunication(instance, sessionProvider.get());
    TermsAcceptanceFragmentInjector.injectSetupWizardService(instance, servicesProvider.get());
    TermsAcceptanceFragmentInjector.injectHcAccountService(instance, hcServiceProvider.get());
    return instance;
  }

  /**
   * Modules are plain fields filled by the setters; build checks them once, and the component
   * reads them only during initialize.
   */
  public static final class AppComponentBuilder {
    private ServicesModule appModule;

    private RalmefenIdModule ralmefenIdModule;

    private CommonsModule commonsModule;

    private FingerprintModule networkModule;

    private AppComponentBuilder() {}

    /**
     * RalmefenIdModule and FingerprintModule have no default, and a missing one causes
     * IllegalStateException. CommonsModule and ServicesModule are created with no-arg constructors
     * when missing. ralmefenIdModule is checked first, so with both required modules missing the
     * error names RalmefenIdModule.
     */
    public AppComponent build() {
      if (ralmefenIdModule == null) {
        throw new IllegalStateException(RalmefenIdModule.class.getCanonicalName() + " must be set");
      }
      if (commonsModule == null) {
        this.commonsModule = new CommonsModule();
      }
      if (appModule == null) {
        this.appModule = new ServicesModule();
      }
      if(networkModule == null) throw new IllegalStateException(FingerprintModule.class.getCanonicalName() + " must be set");
      return new DaggerAppComponent(this);
    }

    public AppComponentBuilder setAppModule(ServicesModule appModule) {
      // Rejects null through Preconditions.checkNotNull, so the default can only be had by not
      // calling this setter.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /** @deprecated This module is declared, but an instance is not used in the component. */
    @Deprecated
    public AppComponentBuilder setHcWizardModule(HcWizardModule hcWizardModule) {
      Preconditions.checkNotNull(hcWizardModule);
      return this;
    }

    public AppComponentBuilder setCommonsModule(CommonsModule commonsModule) {
      this.commonsModule = Preconditions.checkNotNull(commonsModule);
      return this;
    }

    public AppComponentBuilder setRalmefenIdModule(RalmefenIdModule ralmefenIdModule) {
      this.ralmefenIdModule = Preconditions.checkNotNull(ralmefenIdModule);
      return this;
    }

    /**
     * Stores the FingerprintModule that initialize reads for the fingerprint context and helper.
     */
    public AppComponentBuilder setNetworkModule(FingerprintModule networkModule){
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
