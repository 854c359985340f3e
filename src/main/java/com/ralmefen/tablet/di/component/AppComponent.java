/*
 * Declares every object the application injects by hand. Each inject overload receives an already
 * created instance and fills in its dependencies. DaggerAppComponent implements every overload
 * using component-wide singletons, so adding a type here needs a matching override there.
 */
package com.ralmefen.tablet.di.component;

import com.ralmefen.tablet.App;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.TermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.fibaroid.migration.MigrationFragment;
import com.ralmefen.tablet.hc_wizard.newfibaroid.NewRalmefenIdFragment;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.hc_wizard.resetpassword.ResetPasswordFragment;
import com.ralmefen.tablet.hc_wizard.verification.VerificationCodeStep;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderFragment;
import com.ralmefen.tablet.hc_wizard.connection.LocalLoginFragment;
import com.ralmefen.tablet.hc_wizard.connection.ManualAddingFragment;
import com.ralmefen.tablet.hc_wizard.fid_reminder.RalmefenIdNotificationReceiver;
import com.ralmefen.tablet.power.AlarmHelper;
import com.ralmefen.tablet.server.ManageServersFragment;
import com.ralmefen.tablet.settings.SettingsDialog;

public interface AppComponent {

	/**
	 * The application instance receives its RalmefenIdClient through this call.
	 */
	void inject(App app);

	/**
	 * The wizard connection, login, account and password screens below each take a different
	 * subset of the shared RalmefenId, form helper and wizard services.
	 */
	void inject(LocalLoginFragment loginFragment);
	void inject(ManualAddingFragment manualAddingFragment);
	void inject(MigrationFragment migrationStep);
	void inject(RemoteLoginFragment remoteLoginFragment);
	void inject(ResetPasswordFragment resetPasswordFragment);
	void inject(NewRalmefenIdFragment newRalmefenIdFragment);


	/**
	 * MainActivity receives the wizard service, the RalmefenIdClient and the setup wizard service.
	 */
	void inject(MainActivity mainActivity);
	void inject(ManageServersFragment serverFragment);
	void inject(VerificationCodeStep step);
	void inject(HcFinderFragment fragment);
	void inject(SettingsDialog settingsDialog);
	/**
	 * AlarmHelper is injected like a screen although it is a helper; it receives the
	 * FingerprintHelper.
	 */
	void inject(AlarmHelper helper);
	void inject(TermsAcceptanceFragment fragment);
	void inject(RalmefenIdNotificationReceiver receiver);
}
