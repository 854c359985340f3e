/*
 * Broadcast receiver that has its dependencies injected from the app component before it hands the
 * intent to the shared reminder receiver logic.
 */
package com.ralmefen.tablet.hc_wizard.fid_reminder;

import android.content.Context;
import android.content.Intent;

import com.ralmefen.hc_wizard.reminder.BaseRalmefenIdNotificationReceiver;
import com.ralmefen.tablet.App;

@Deprecated
public class RalmefenIdNotificationReceiver extends BaseRalmefenIdNotificationReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs first, so the injected fields are in place before the base handling
        // starts.
        App.getInstance().getAppComponent().inject(this);
        super.onReceive(context, intent);
    }
}
