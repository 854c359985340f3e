/*
 * Turns flow tags into fragment names for the Ralmefen ID sign-in path that continues into choosing
 * or adding a home center, and builds the fragments through the FragmentFactory. Compared with
 * RalmefenIdSettingsRouter, it also covers home center selection, manual adding, support, and
 * connection or Wi-Fi error screens. It also maps LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED to
 * SelectHomeCenterFragment instead of null. It does not override getName, so the name comes from
 * BaseRouter. Tags mapped to null produce no fragment; unlisted tags throw
 * UnsupportedOperationException.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Tagged;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.BaseRouter;

public class RalmefenIdRouter extends BaseRouter {

    private FragmentFactory fragmentFactory;

    public RalmefenIdRouter(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getStartFragment() {
        // Starting resolves RALMEFEN_ID_LOGIN, so the flow always opens on RalmefenIdLoginFragment,
        // provided the factory has that name registered.
        return getFragment(new TagHolder("RALMEFEN_ID_LOGIN"));
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return fragmentFactory.createFragment(fragmentNameFor(tag.getTag()));
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            // Skipping Ralmefen ID and finishing the home center login both leave this router
            // without a screen to show.
            case "SKIP_RALMEFEN_ID": {
                return null;
            }
            case "LOGGED_TO_HOME_CENTER": {
                return null;
            }
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_BINDED": {
                return "SelectHomeCenterFragment";
            }
            case "USER_SELECT_MANUAL_ADDING": {
                return "ManualAddingFragment";
            }
            case "HC_ADDED_MANUALLY": {
                return "HomeCenterLoginFragment";
            }
            case "BINDING_ERROR":
            case "SUPPORT_CONTACT_REQUIRED": {
                return "SupportFragment";
            }
            case "CONNECTION_ERROR": {
                return "ConnectionErrorFragment";
            }
            case "WIFI_ERROR": {
                return "CheckWifiErrorFragment";
            }
            case "HC_ALREADY_ADDED_AND_INTERNET_CONNECTED":
            // Arriving with a home center already added and online leads to the same login screen
            // as the RALMEFEN_ID_LOGIN tag.
            case "RALMEFEN_ID_LOGIN": {
                return "RalmefenIdLoginFragment";
            }
            case "LOGGED_TO_RALMEFEN_ID_AND_ACCOUNT_NOT_BINDED":
            case "ACCOUNT_MIGRATION": {
                return "AccountMigrationFragment";
            }
            case "DATA_AND_PRIVACY_LEARN_MORE": {
                return "DataAndPrivacyLearnMoreFragment";
            }
            case "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN": {
                return "TermsAndPrivacyAcceptanceForLoginFragment";
            }
            case "NEW_RALMEFEN_ID":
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
            // Unlike RALMEFEN_ID_LOGIN, this tag also clears flowManager history before returning
            // the login screen.
            case "VERIFICATION_CODE_NEXT_CLICKED": {
                flowManager.clearHistory();
                return "RalmefenIdLoginFragment";
            }
            case "RALMEFEN_ID_PASSWORD":
            case "RALMEFEN_ID_EMAIL_VERIFIED": {
                return "RalmefenIdPasswordFragment";
            }
            default: {
                throw new UnsupportedOperationException("UNKNOWN ACTION: RalmefenIdRouter, " + action);
            }
        }
    }
}
