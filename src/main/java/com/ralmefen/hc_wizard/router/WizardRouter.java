/*
 * Routes the main configuration wizard once a home center is logged in. Most tags map straight to
 * a fragment name. The finish tags of each step break out of the switch instead, so
 * ResultFragmentResolver chooses the next screen from the WizardStatus held by the WizardState
 * flow state. Two tags can hand over to a new AddingDevicesFlow, signalled by the
 * SHOW_ADDING_DEVICES_FLOW marker that getFragment turns into a null fragment. Resolution can also
 * change the status: an update step with no update available is marked done. The flow state must
 * be a WizardState.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.flow.Tagged;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.BaseRouter;
import com.ralmefen.hc_wizard.flows.AddingDevicesFlow;
import com.ralmefen.hc_wizard.state.WizardState;

public final class WizardRouter extends BaseRouter {

    private FragmentFactory fragmentFactory;
    /**
     * Turns the wizard status into a fragment name for the step-finish tags.
     */
    private ResultFragmentResolver resultResolver;

    public WizardRouter(FragmentFactory fragmentFactory, ResultFragmentResolver resultResolver) {
        this.fragmentFactory = fragmentFactory;
        this.resultResolver = resultResolver;
    }

    @Override
    public Fragment getStartFragment() {
        return getFragment(new TagHolder("LOGGED_TO_HOME_CENTER"));
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        // The marker is caught here and never passed to the factory.
        String fragmentName = fragmentNameFor(tag.getTag());
        if ("SHOW_ADDING_DEVICES_FLOW".equals(fragmentName)) {
            return null;
        }

        return fragmentFactory.createFragment(fragmentName);
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            case "LOGGED_TO_HOME_CENTER": {
                return "ConfigureStatusFragment";
            }
            case "SUPPORT_CONTACT_REQUIRED":
            case "BINDING_ERROR": {
                return "SupportFragment";
            }
            case "CONNECTION_ERROR": {
                return "ConnectionErrorFragment";
            }
            case "WIFI_ERROR": {
                return "CheckWifiErrorFragment";
            }
            case "ALARM_CONFIGURATION": {
                return "AlarmConfigurationFragment";
            }
            case "ALARM_PIN": {
                return "AlarmPinFragment";
            }
            case "HC_NAME": {
                return "HcNameFragment";
            }
            case "LOCATION": {
                return "LocationFragment";
            }
            case "DATA_AND_PRIVACY_LEARN_MORE": {
                return "DataAndPrivacyLearnMoreFragment";
            }
            case "CHANGELOG": {
                return "ChangelogFragment";
            }
            case "UPDATE_TERMS": {
                return "UpdateTermsFragment";
            }
            case "UPDATING": {
                return "UpdatingFragment";
            }
            case "UPDATE_COMPLETE": {
                return "UpdateCompleteFragment";
            }
            case "UPDATING_FAILED": {
                return "UpdateErrorFragment";
            }
            case "USER_HC_LOCATION_CONFIGURATION_FINISH":
            case "USER_CONFIGURATION_FINISH":
            case "UPDATE_COMPLETE_FINISH":
            case "SKIP_UPDATE":
            case "ALARM_CONFIGURATION_FINISH":
            case "ALARM_PIN_CONFIGURATION_FINISH":
            // Break, not return: these tags fall through to the status-based choice after the
            // switch.
            case "HOME_CENTER_NAME_CHANGED": {
                break;
            }
            case "LOGIN_WITH_ADMIN_PASSED":
            case "FIX_USER_UPDATE_DATA": {
                return "UserAccountUpdateFragment";
            }
            case "USER_ACCOUNT_UPDATED": {
                return "UserAccountVerificationCodeFragment";
            }
            case "USER_ACCOUNT_UPDATED_SUCCESSFULLY": {
                return "UserAccountUpdateStatusFragment";
            }
            case "WIZARD_FINISHED": {
                return "WizardSuccessFragment";
            }
            case "WIZARD_SUCCESS_NEXT_CLICKED": {
                // Starts the adding-devices flow and returns the marker, so no fragment is built.
                flowManager.startFlow(new AddingDevicesFlow());
                return "SHOW_ADDING_DEVICES_FLOW";
            }
            case "CONFIGURATION_STATUS_CONFIGURE_CLICK": {
                // While configuration is not done, this tag falls to the status-based choice like
                // the finish tags.
                if (isConfigurationDone()) {
                    flowManager.startFlow(new AddingDevicesFlow());
                    return "SHOW_ADDING_DEVICES_FLOW";
                } else {
                    break;
                }
            }
            default: {
                throw new UnsupportedOperationException("UNKNOWN ACTION: WizardRouter, " + action);
            }
        }
        // Pick the next screen from the wizard status
        String fragmentName = resultResolver.fragmentNameFor(getWizard().getStatus());
        // Example: the status reports update as the next step, but the session has no update. The
        // step is set DONE and the resolver runs again on the changed status. The localUser check
        // below is not applied to that second result.
        if ("UpdateRequiredFragment".equals(fragmentName) && !ServiceLocator.getInstance().getHcSession().isUpdateAvailable()) {
            getWizard().getStatus().setStepStatus("update", WizardStatus.StepStatus.DONE);
            return resultResolver.fragmentNameFor(getWizard().getStatus());
        }
        // A localUser step whose data was already updated goes straight to the verification code
        // screen instead of the update form.
        if("UserAccountUpdateFragment".equals(fragmentName) && getWizard().getStatus().getStep("localUser").isUpdated()){
            return "UserAccountVerificationCodeFragment";
        }
        return fragmentName;
    }

    private boolean isConfigurationDone() {
        // A missing status counts as not configured. The resolver then maps that null status to
        // WizardSuccessFragment, which passes both checks after the switch unchanged.
        return getWizard().getStatus() != null && getWizard().getStatus().isConfigured();
    }

    private WizardState getWizard() {
        // The cast throws ClassCastException when the flow state is not a WizardState.
        return (WizardState) flowManager.getCondition();
    }
}
