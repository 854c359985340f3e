/*
 * Routes the home center update flow. It picks the first screen according to whether the shared
 * cache holds update info, then maps update tags to fragment names that the FragmentFactory
 * builds. Skipping the update hands control to a new SkipUpdateFlow through flowManager and
 * returns no fragment, as does finishing after a completed update. Unknown tags throw
 * UnsupportedOperationException.
 */
package com.ralmefen.hc_wizard.router;

import android.support.v4.app.Fragment;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.flow.Tagged;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.BaseRouter;
import com.ralmefen.hc_wizard.flows.SkipUpdateFlow;

public class HcUpdateRouter extends BaseRouter {
    private FragmentFactory fragmentFactory;

    public HcUpdateRouter(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    @Override
    public Fragment getStartFragment() {
        // Cached update info sends the user straight to UpdatingFragment; without it,
        // UpdateRequiredFragment comes first.
        if (ServiceLocator.getInstance().getSharedCache().getHcUpdateData() != null) {
            return getFragment(new TagHolder("UPDATING"));
        } else {
            return getFragment(new TagHolder("UPDATE_REQUIRED"));
        }
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return fragmentFactory.createFragment(fragmentNameFor(tag.getTag()));
    }

    private String fragmentNameFor(String action) {
        switch (action) {
            case "CHANGELOG": {
                return "ChangelogFragment";
            }
            case "UPDATE_TERMS": {
                return "UpdateTermsFragment";
            }
            case "UPDATE_REQUIRED": {
                return "UpdateRequiredFragment";
            }
            case "CONNECTION_ERROR": {
                return "ConnectionErrorFragment";
            }
            case "WIFI_ERROR": {
                return "CheckWifiErrorFragment";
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
            case "SKIP_UPDATE": {
                // The skip flow is started before null is returned, so this router builds nothing
                // for the tag.
                flowManager.startFlow(new SkipUpdateFlow());
                // falls through: no fragment to show
            }
            case "UPDATE_COMPLETE_FINISH": {
                return null;
            }
            default: {
                throw new UnsupportedOperationException("UNKNOWN ACTION: UpdateRouter, " + action);
            }
        }
    }

    @Override
    public String getName() {
        return "HcUpdateRouter";
    }
}
