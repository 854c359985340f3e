/*
 * Callback that receives the FlowResult once a flow has finished.
 */
package com.ralmefen.flow;

public interface FlowListener {

    void onFlowFinished(FlowResult flowResult);
}
