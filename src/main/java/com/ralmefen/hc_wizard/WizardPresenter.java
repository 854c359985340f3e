/*
 * What a wizard screen gives its presenter right after taking it from the locator: the model and
 * the flow the screen runs in.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.flow.SubFlow;

public interface WizardPresenter<M> {

    void setModel(M model);

    void setFlow(SubFlow flow);
}
