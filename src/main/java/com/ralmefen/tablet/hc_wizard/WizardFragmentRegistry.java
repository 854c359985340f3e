/*
 * Binds each wizard page name to the tablet Fragment class that renders it, and hands the whole
 * table to AbstractFragmentFactory once, at construction. Page names are the keys and classes are
 * the values. The names follow the wizard's page vocabulary rather than the Java class names, so
 * several differ from their class. The table is built in one step, wrapped read-only and never
 * changed afterwards.
 */
package com.ralmefen.tablet.hc_wizard;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ralmefen.hc_wizard.router.AbstractFragmentFactory;
import com.ralmefen.tablet.hc_wizard.account.status.UserAccountUpdateStatusPage;
import com.ralmefen.tablet.hc_wizard.account.update.UserAccountUpdatePage;
import com.ralmefen.tablet.hc_wizard.account.verification.UserAccountVerificationPage;
import com.ralmefen.tablet.hc_wizard.alarm.AlarmConfigurationFragment;
import com.ralmefen.tablet.hc_wizard.alarm.AlarmPinFragment;
import com.ralmefen.tablet.hc_wizard.changelog.ChangelogStep;
import com.ralmefen.tablet.hc_wizard.completed.UpdateCompletedStep;
import com.ralmefen.tablet.hc_wizard.connection.ConnectionErrorFragment;
import com.ralmefen.tablet.hc_wizard.connection.HcFinderFragment;
import com.ralmefen.tablet.hc_wizard.connection.LocalLoginFragment;
import com.ralmefen.tablet.hc_wizard.connection.ManualAddingFragment;
import com.ralmefen.tablet.hc_wizard.error.UpdateErrorStep;
import com.ralmefen.tablet.hc_wizard.legal.privacy.PrivacyPolicyFragment;
import com.ralmefen.tablet.hc_wizard.legal.terms.TermsOfServiceFragment;
import com.ralmefen.tablet.hc_wizard.fibaroid.terms.TermsFragment;
import com.ralmefen.tablet.hc_wizard.location.LocationPage;
import com.ralmefen.tablet.hc_wizard.name.HcNameStep;
import com.ralmefen.tablet.hc_wizard.newfibaroid.NewRalmefenIdFragment;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;
import com.ralmefen.tablet.hc_wizard.resetpassword.ResetPasswordFragment;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurationStatusFragment;
import com.ralmefen.tablet.hc_wizard.setup.ConfigurePagerFragment;
import com.ralmefen.tablet.hc_wizard.setup.HcTypeFragment;
import com.ralmefen.tablet.hc_wizard.setup.WifiErrorFragment;
import com.ralmefen.tablet.hc_wizard.setup.WifiInfoFragment;
import com.ralmefen.tablet.hc_wizard.success.WizardSuccessPage;
import com.ralmefen.tablet.hc_wizard.support.SupportPage;
import com.ralmefen.tablet.hc_wizard.terms.TermsStep;
import com.ralmefen.tablet.hc_wizard.update.progress.HcUpdatingPage;
import com.ralmefen.tablet.hc_wizard.update.skip.HcUpdateSkipPage;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.AlreadyAcceptedTermsFragment;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.LoginTermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.legal.acceptance.RegistrationTermsAcceptanceFragment;
import com.ralmefen.tablet.hc_wizard.fibaroid.migration.MigrationFragment;
import com.ralmefen.tablet.hc_wizard.verification.VerificationCodeStep;

import java.util.Collections;
import java.util.LinkedHashMap;

public final class WizardFragmentRegistry extends AbstractFragmentFactory {

    public WizardFragmentRegistry(final Context context) {
        super(context);
        // The double-brace idiom creates an anonymous LinkedHashMap subclass whose instance
        // initializer runs the puts. LinkedHashMap keeps insertion order. unmodifiableMap makes
        // any later put or remove throw UnsupportedOperationException. The anonymous subclass also
        // holds a reference to the enclosing registry, which is still being constructed at this
        // point.
        registerFragments(Collections.unmodifiableMap(new LinkedHashMap<String,
                Class<? extends Fragment>>() {
            {
                // These are the connection pages. Several key names differ from their classes:
                // SelectHomeCenterFragment resolves to HcFinderFragment and
                // HomeCenterLoginFragment to LocalLoginFragment. When renaming a class, search by
                // key as well as by class name.
                put("SelectHomeCenterFragment", HcFinderFragment.class);
                put("ManualAddingFragment", ManualAddingFragment.class);
                put("HomeCenterLoginFragment", LocalLoginFragment.class);
                put("ConnectionErrorFragment", ConnectionErrorFragment.class);
                put("CheckWifiErrorFragment", WifiErrorFragment.class);
                put("SupportFragment", SupportPage.class);

                // These are the remote account pages. RalmefenIdPasswordFragment maps to the
                // password-reset page.
                put("RalmefenIdLoginFragment", RemoteLoginFragment.class);
                put("RalmefenIdPasswordFragment", ResetPasswordFragment.class);
                put("NewRalmefenIdFragment", NewRalmefenIdFragment.class);

                // The three terms-acceptance variants share one package but have separate keys for
                // registration, login and the already-accepted case.
                put("TermsAndPrivacyAcceptanceForRegistrationFragment",
                        RegistrationTermsAcceptanceFragment.class);
                put("TermsAndPrivacyAcceptanceForLoginFragment",
                        LoginTermsAcceptanceFragment.class);
                put("TermsAndPrivacyAlreadyAcceptedFragment",
                        AlreadyAcceptedTermsFragment.class);

                // Each key must stay unique, because Map.put overwrites and a repeated key would
                // silently replace the earlier class.
                put("TermsFragment", TermsOfServiceFragment.class);
                put("PrivacyPolicyFragment", PrivacyPolicyFragment.class);
                put("DataAndPrivacyLearnMoreFragment",
                        TermsFragment.class);

                put("AccountMigrationFragment", MigrationFragment.class);

                put("VerificationCodeFragment", VerificationCodeStep.class);

                // WelcomeFragment lives in this same package, which is why it needs no import.
                put("WelcomeFragment", WelcomeFragment.class);

                // The key ConfigureFragment resolves to HcTypeFragment, while
                // ConfigurePagerFragment matches its class name.
                put("ConfigureFragment", HcTypeFragment.class);
                put("ConfigurePagerFragment", ConfigurePagerFragment.class);
                put("CheckWifiFragment", WifiInfoFragment.class);

                put("AlarmConfigurationFragment", AlarmConfigurationFragment.class);
                put("AlarmPinFragment", AlarmPinFragment.class);

                put("HcNameFragment", HcNameStep.class);
                put("LocationFragment", LocationPage.class);
                put("WizardSuccessFragment", WizardSuccessPage.class);

                // These are the update-flow pages. UpdateRequiredFragment resolves to the skip
                // page, and UpdateTermsFragment resolves to TermsStep, a different class from the
                // account TermsFragment above.
                put("UpdateRequiredFragment", HcUpdateSkipPage.class);
                put("UpdateTermsFragment", TermsStep.class);
                put("ChangelogFragment", ChangelogStep.class);
                put("UpdatingFragment", HcUpdatingPage.class);
                put("UpdateCompleteFragment", UpdateCompletedStep.class);
                put("UpdateErrorFragment", UpdateErrorStep.class);

                // The key ConfigureStatusFragment is shorter than its class name,
                // ConfigurationStatusFragment.
                put("ConfigureStatusFragment", ConfigurationStatusFragment.class);

                // These are the account-update pages. Each key ends in Fragment while each class
                // ends in Page.
                put("UserAccountUpdateFragment", UserAccountUpdatePage.class);
                put("UserAccountVerificationCodeFragment",
                        UserAccountVerificationPage.class);
                put("UserAccountUpdateStatusFragment", UserAccountUpdateStatusPage.class);
            }
        }));
    }
}
