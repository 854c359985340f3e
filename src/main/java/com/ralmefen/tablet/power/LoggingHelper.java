/*
 * Forwards diagnostic entries and exceptions unchanged to the crash reporter.
 */
package com.ralmefen.tablet.power;

import com.ralmefen.backend.helpers.DiagnosticReporter;
import com.ralmefen.stub.crash.CrashLog;

public class LoggingHelper extends DiagnosticReporter {

    @Override
    public void reportEntry(String tag, String text) {
        CrashLog.setString(tag, text);
    }

    @Override
    public void reportException(Exception ex) {
        CrashLog.logException(ex);
    }
}
