/*
 * Gives HcFinderFragment its client from outside, by writing the protected field directly.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public final class HcFinderBinder {
    public static void setCommunication(HcFinderFragment object, RalmefenIdClient communication) {
        object.communication = communication;
    }
}
