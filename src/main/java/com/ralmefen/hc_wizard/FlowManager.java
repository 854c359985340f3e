/*
 * The running wizard flow as its routers and presenters see it: it takes the tags that steps
 * emit, ends the flow, clears the step history, hands over to another flow, and carries the flow
 * data (the FlowResult reported when the flow ends) and the tag that opened the current screen.
 * The SubFlow handed to each wizard screen is this object.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.flow.FlowResult;
import com.ralmefen.flow.FlowScreen;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.flow.Tagged;

public interface FlowManager extends SubFlow {

    void handleTag(Tagged tag);

    FlowResult finish();

    /**
     * Goes back to the previous step; with none, the flow ends.
     */
    void back();

    void clearHistory();

    void startFlow(FlowScreen flow);

    FlowResult getFlowData();

    Tagged getTagSource();
}
