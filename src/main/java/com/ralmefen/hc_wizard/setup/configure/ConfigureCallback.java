/*
 * Something the configure screen runs when it is told to.
 */
package com.ralmefen.hc_wizard.setup.configure;

public interface ConfigureCallback {

    void run();
}
