/*
 * Update receiver that reports MainActivity as the activity class for its base receiver to launch.
 */
package com.ralmefen.tablet.services;

import com.ralmefen.backend.services.BaseAppUpdateReceiver;
import com.ralmefen.tablet.MainActivity;

public class AppUpdateReceiver extends BaseAppUpdateReceiver {

    @Override
    public Class getLaunchActivityClass() {
        return MainActivity.class;
    }
}
