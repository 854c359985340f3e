/*
 * Forwards diagnostic entries and exceptions unchanged to com.a.a.a_2.a, with one overload for
 * each kind.
 */
package com.ralmefen.tablet.power;

import com.ralmefen.backend.helpers.DiagnosticReporter;

public class LoggingHelper extends DiagnosticReporter {

    @Override
    public void reportEntry(String tag, String text) {
        com.a.a.a_2.a(tag, text);
    }

    @Override
    public void reportException(Exception ex) {
        com.a.a.a_2.a(ex);
    }
}
