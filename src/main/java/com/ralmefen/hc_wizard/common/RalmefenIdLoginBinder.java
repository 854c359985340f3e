/*
 * Writes the Ralmefen ID login state into a text view: the signed-in e-mail, or that nobody is
 * signed in (or that a sign-in is asked for).
 */
package com.ralmefen.hc_wizard.common;

import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

public final class RalmefenIdLoginBinder {

    private RalmefenIdLoginBinder() {
    }

    public static void bindLoginText(TextView view, RalmefenIdClient.LoginStatus status) {
        if (status.isLoggedIn()) {
            view.setText(status.getLogin());
        } else if (status.isLoginRequired()) {
            view.setText(R.string.ralmefen_id_login_required);
        } else {
            view.setText(R.string.ralmefen_id_not_logged_in);
        }
    }
}
