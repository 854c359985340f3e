/*
 * A fresh updater for the same update, to try it again.
 */
package com.ralmefen.hc_wizard.update.error;

import com.ralmefen.hc_wizard.update.Updater;
import com.ralmefen.hc_wizard.update.UpdaterBuilder;

public class ErrorModel {

    public Updater retry(Updater failed) {
        return new UpdaterBuilder(failed.getUpdatingVersion(), failed.getCurrentHcVersion()).build(failed.getUpdaterType());
    }
}
