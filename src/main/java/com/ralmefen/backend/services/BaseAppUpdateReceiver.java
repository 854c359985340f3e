/*
 * Receives the broadcast the system sends after the app itself was updated and starts the app's
 * launch activity again, so a wall-mounted tablet comes back to its screen without a touch. The
 * app names that activity through getLaunchActivityClass.
 */
package com.ralmefen.backend.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseAppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) return;
        Intent launch = new Intent(context, getLaunchActivityClass());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }

    public abstract Class getLaunchActivityClass();
}
