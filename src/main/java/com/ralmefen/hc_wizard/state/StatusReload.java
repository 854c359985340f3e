/*
 * Ends a configuration step: the Home Center's wizard status is loaded again (the step changed
 * it), then the step's tag is handled, so the router picks the next step from the fresh status.
 * A failed load runs the step's error; an aborted one ends the flow. Outside the configuration
 * wizard (no WizardState) the tag is handled at once.
 */
package com.ralmefen.hc_wizard.state;

import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.FlowManager;

public final class StatusReload {

    private StatusReload() {
    }

    public static void thenHandle(final FlowManager flow, final String tag, final Runnable onError) {
        if (!(flow.getCondition() instanceof WizardState)) {
            flow.handleTag(new TagHolder(tag));
            return;
        }
        ((WizardState) flow.getCondition()).loadStatus(new WizardState.StatusCallback() {
            @Override
            public void onStatusLoaded(WizardStatus status) {
                flow.handleTag(new TagHolder(tag));
            }

            @Override
            public void onError() {
                onError.run();
            }

            @Override
            public void onAborted() {
                flow.finish();
            }
        });
    }
}
