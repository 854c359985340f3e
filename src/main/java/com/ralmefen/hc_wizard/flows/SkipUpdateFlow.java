/*
 * The flow the update flow hands over to when the user skips the offered update: the update is no
 * longer offered in this session, and the flow ends without a screen, so the app goes on to its
 * main page.
 */
package com.ralmefen.hc_wizard.flows;

import android.support.v4.app.Fragment;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.flow.Tagged;
import com.ralmefen.hc_wizard.BaseRouter;

public class SkipUpdateFlow extends BaseRouter {

    @Override
    public Fragment getStartFragment() {
        ServiceLocator.getInstance().getUpdateChecker().reset();
        ServiceLocator.getInstance().getHcSession().clear();
        return null;
    }

    @Override
    public Fragment getFragment(Tagged tag) {
        return null;
    }
}
