/*
 * Assigns a RalmefenIdClient to a ManageServersFragment, filling the field onResume reads.
 */
package com.ralmefen.tablet.server;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public final class ServersFragmentBinder {

    public static void bindCommunication(ManageServersFragment fragment, RalmefenIdClient ralmefenIdClient) {
        fragment.ralmefenIdClient = ralmefenIdClient;
    }
}
