/*
 * Base of the wizard routers. A router turns the tags of a flow into screens: getFragment(tag)
 * builds the screen for a tag, getStartFragment the first one (by default the WELCOME screen), and
 * getName names the flow, which is also the name of the result the flow ends with. The FlowScreen
 * methods the wizard controller calls lead to these, and flowManager is the running flow.
 */
package com.ralmefen.hc_wizard;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.FlowScreen;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.flow.Tagged;

public abstract class BaseRouter implements FlowScreen {

    protected FlowManager flowManager;

    public Fragment getStartFragment() {
        return getFragment(new TagHolder("WELCOME"));
    }

    public abstract Fragment getFragment(Tagged tag);

    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public Fragment getFragment() {
        return getStartFragment();
    }

    @Override
    public Fragment getFragmentForTag(Tagged tagged) {
        return getFragment(tagged);
    }

    @Override
    public void setSubFlow(SubFlow subFlow) {
        this.flowManager = (FlowManager) subFlow;
    }

    @Override
    public String getScreenTag() {
        return getName();
    }
}
