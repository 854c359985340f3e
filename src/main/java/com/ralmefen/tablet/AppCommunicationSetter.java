/*
 * Writes the RalmefenIdClient into the application's field, so the DI component outside the
 * package can supply it. The setter simply overwrites the field without any checks.
 */
package com.ralmefen.tablet;

import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public final class AppCommunicationSetter {

    public static void setCommunicationClient(App app, RalmefenIdClient ralmefenIdClient) {
        app.ralmefenIdClient = ralmefenIdClient;
    }
}
