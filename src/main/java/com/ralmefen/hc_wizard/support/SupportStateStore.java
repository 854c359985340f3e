/*
 * The support's phone number (a setting among the app's strings), whether the tablet can place
 * calls, and the type of the Home Center in use.
 */
package com.ralmefen.hc_wizard.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;

public class SupportStateStore {

    public String getSupportNumber() {
        return BaseApplication.getContext().getString(R.string.support_phone_number);
    }

    public boolean canCall() {
        Context context = BaseApplication.getContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isHcLite() {
        HcSystem hcSystem = HcSystemManager.getActiveHcSystem();
        return hcSystem != null && hcSystem.isHCL();
    }
}
