/*
 * Flow screen that supplies its fragment, optionally per tag, and accepts a sub-flow.
 */
package com.ralmefen.flow;

import android.support.v4.app.Fragment;

public interface FlowScreen {

    Fragment getFragment();

    Fragment getFragmentForTag(Tagged tagged);

    void setSubFlow(SubFlow subFlow);

    String getScreenTag();
}
