/*
 * The flow data of a wizard flow and the result it ends with: a string value that steps hand on
 * to later steps; once the flow ends, the value is the name of the flow that produced it. The
 * typed results extend it.
 */
package com.ralmefen.hc_wizard.results;

import com.ralmefen.flow.FlowResult;

public class WizardResult implements FlowResult {

    private String value;

    public WizardResult() {
    }

    public WizardResult(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
