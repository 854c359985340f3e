/*
 * Lets code in any package set AlarmHelper's fingerprint helper by assigning the protected field
 * from within the same package.
 */
package com.ralmefen.tablet.power;

import com.ralmefen.fingerprint.FingerprintHelper;

public final class AlarmHelperDialogs {

    public static void setDialogs(AlarmHelper alarmHelper, FingerprintHelper fingerprintHelper) {
        alarmHelper.dialogs = fingerprintHelper;
    }
}
