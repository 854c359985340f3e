/*
 * Where the wizard runs: the host is told which screen the wizard shows, or null once it ends.
 */
package com.ralmefen.hc_wizard.controllers;

import android.support.v4.app.Fragment;

public interface WizardHost {

    void setCurrentScreen(Fragment screen);
}
