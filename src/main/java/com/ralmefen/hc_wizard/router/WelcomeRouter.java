/*
 * Routes the welcome part of the wizard: first-start terms, Ralmefen ID sign-in and registration,
 * finding or manually adding a home center, logging in to it, and the configure path with its
 * pager and Wi-Fi check. Each tag maps to a fragment name that the FragmentFactory builds, and
 * several tags share one screen; for example, four different events all lead to
 * HomeCenterLoginFragment. There is no getStartFragment override, so the entry screen comes from
 * BaseRouter. Only SKIP_RALMEFEN_ID reads flow state, and only VERIFICATION_CODE_NEXT_CLICKED
 * changes it, by clearing history. Unknown tags throw UnsupportedOperationException.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Tagged;
import com.ralmefen.hc_wizard.BaseRouter;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;

public class WelcomeRouter extends BaseRouter {

    private FragmentFactory fragmentFactory;

    public WelcomeRouter(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return fragmentFactory.createFragment(fragmentNameFor(tag.getTag()));
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            case "SKIP_RALMEFEN_ID": {
                // The flow state must implement HcWizardCallbacks. In configure mode, skipping
                // Ralmefen ID goes to ConfigureFragment; otherwise it goes to the home center list.
                if (((HcWizardCallbacks) flowManager.getCondition()).isConfigureMode()) {
                    return "ConfigureFragment";
                } else {
                    return "SelectHomeCenterFragment";
                }
            }
            case "LOGGED_TO_HOME_CENTER":
            case "LOGIN_WITH_ADMIN_PASSED": {
                // Logging in to a home center, by either route, has no follow-up screen in this
                // router.
                return null;
            }
            case "MULTIPLE_HC_FOUND":
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED": {
                return "SelectHomeCenterFragment";
            }
            case "USER_SELECT_MANUAL_ADDING": {
                return "ManualAddingFragment";
            }
            case "SINGLE_HC_FOUND":
            case "LOGIN_WITH_ADMIN_FAILED":
            case "ITEM_ON_HC_LIST_CLICKED":
            case "HC_ADDED_MANUALLY": {
                return "HomeCenterLoginFragment";
            }
            case "BINDING_ERROR":
            case "SUPPORT_CONTACT_REQUIRED": {
                return "SupportFragment";
            }
            case "CONFIGURE_FLOW_AND_HAS_INTERNET":
            case "CONNECT_FLOW_AND_HAS_INTERNET":
            // All three entry conditions start at Ralmefen ID login.
            case "HC_ALREADY_ADDED_AND_INTERNET_CONNECTED": {
                return "RalmefenIdLoginFragment";
            }
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_NOT_BINDED": {
                return "AccountMigrationFragment";
            }
            case "DATA_AND_PRIVACY_LEARN_MORE": {
                return "DataAndPrivacyLearnMoreFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN": {
                return "TermsAndPrivacyAcceptanceForLoginFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_FIRST_START": {
                return "TermsAndPrivacyAcceptanceForFirstStartFragment";
            }
            // Only this tag reaches registration here; NEW_RALMEFEN_ID is not handled and throws.
            case "RALMEFEN_ID_EMAIL_NOT_PRESENT_IN_DZ": {
                return "NewRalmefenIdFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_REGISTRATION": {
                return "TermsAndPrivacyAcceptanceForRegistrationFragment";
            }
            case "TERMS": {
                return "TermsFragment";
            }
            case "PRIVACY_POLICY": {
                return "PrivacyPolicyFragment";
            }
            case "RALMEFEN_ID_EMAIL_NOT_VERIFIED": {
                return "VerificationCodeFragment";
            }
            case "VERIFICATION_CODE_NEXT_CLICKED": {
                flowManager.clearHistory();

                return "RalmefenIdLoginFragment";
            }
            // RALMEFEN_ID_PASSWORD is not listed here, unlike in RalmefenIdRouter, so only a verified
            // email leads to the password screen.
            case "RALMEFEN_ID_EMAIL_VERIFIED": {
                return "RalmefenIdPasswordFragment";
            }
            case "CONNECTION_ERROR": {
                return "ConnectionErrorFragment";
            }
            case "WIFI_ERROR": {
                return "CheckWifiErrorFragment";
            }
            case "CONFIGURE_FLOW_AND_NO_HC_FOUND": {
                // Finding no home center in configure mode shows the same screen as skipping
                // Ralmefen ID in configure mode.
                return "ConfigureFragment";
            }
            case "CONFIGURE_FLOW_SHOW_HC2_PAGER":
            case "CONFIGURE_FLOW_SHOW_HCL_PAGER": {
                return "ConfigurePagerFragment";
            }
            case "CONFIGURE_PAGER_FINISHED": {
                return "CheckWifiFragment";
            }
            case "WELCOME": {
                return "WelcomeFragment";
            }
            default: {
                throw new UnsupportedOperationException("UNKNOWN ACTION: WelcomeRouter, " + action);
            }
        }
    }
}
