/*
 * The login the migration form starts with: the e-mail of the Ralmefen ID account, which often is
 * the remote-access login too.
 */
package com.ralmefen.hc_wizard.fibaroid.migration;

import com.ralmefen.flow.FlowResult;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public class MigrationCredentials {

    private final FlowResult flowData;
    private final RalmefenIdClient client;

    public MigrationCredentials(FlowResult flowData, RalmefenIdClient client) {
        this.flowData = flowData;
        this.client = client;
    }

    public String getSuggestedLogin() {
        String email = client != null ? client.getSession().getEmail() : null;
        if (email == null && flowData != null) {
            email = flowData.getValue();
        }
        return email == null ? "" : email;
    }
}
