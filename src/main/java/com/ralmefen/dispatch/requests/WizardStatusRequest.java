/*
 * Asks the controller for the state of its configuration wizard at the given address (a path on
 * the controller, or a full URL); GetWizardStatus answers with a WizardStatus.
 */
package com.ralmefen.dispatch.requests;

public class WizardStatusRequest {

    private final String url;

    public WizardStatusRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
