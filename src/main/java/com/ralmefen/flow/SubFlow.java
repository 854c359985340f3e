/*
 * Nested flow screen; while isSubflow returns true, FragmentWireframe consumes back presses.
 */
package com.ralmefen.flow;

public interface SubFlow {

    void setTagSource(Tagged tagged);

    void setFlowData(FlowResult flowData);

    boolean isSubflow();

    boolean canGoBack();

    Condition getCondition();

    void reset();

}
