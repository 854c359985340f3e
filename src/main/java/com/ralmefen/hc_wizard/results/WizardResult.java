/*
 * The flow data of a wizard flow and the result it ends with: a string value that steps hand on
 * to later steps, and the name of the flow that produced it. The typed results extend it.
 */
package com.ralmefen.hc_wizard.results;

import com.ralmefen.flow.FlowResult;

public class WizardResult implements FlowResult {

    private String value;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
